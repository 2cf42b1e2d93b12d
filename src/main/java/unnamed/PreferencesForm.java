/*
 * Edits the application's stored settings through a form in which each text field is bound to one
 * key of app.preferences. The constructor appends every field with a placeholder value. It then
 * calls loadFields, which replaces each placeholder with the stored value or a built-in default.
 * On OK, saveFields writes every field back and persists the preferences before app.mainScreen is
 * shown again. On Cancel, the fields are reloaded from preferences, so unsaved edits are discarded
 * and do not reappear the next time the form is shown.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PreferencesForm
   extends Form 
   implements CommandListener 
{

   /**
    * Shared context that supplies the preferences store, the display and the main screen this form
    * returns to.
    */
   private final AppContext app;

   private final TextField gatewayUrlField;
   private final TextField gatewayLoginField;
   private final TextField cityNameField;
   private final TextField memCacheField;
   private final TextField rmsCacheField;
   private final TextField rmsReservedField;
   private final TextField downloadThreadsField;
   private final TextField moveSpeedSlowField;
   private final TextField moveSpeedFastField;
   private final TextField moveFastTimeoutField;
   private final TextField mapPinRadiusField;
   private final TextField gcField;

   public PreferencesForm(AppContext app) {
      super("Preferences");

      this.app = app;

      this.setCommandListener(this);
      // commandAction tells commands apart by their type, not by identity, so any added command
      // whose type is neither OK nor CANCEL reaches the throwing default branch.
      this.addCommand(new Command("OK", Command.OK, 1));
      this.addCommand(new Command("Cancel", Command.CANCEL, 2));

      // The URL constraint only shapes input entry; the text is stored as typed, with no check
      // that it is a valid address.
      this.gatewayUrlField = new TextField("Gateway URL", "", 200, 
         TextField.URL);
      this.append(gatewayUrlField);
      // PASSWORD masks the typed code on screen, but saveFields still stores it as a plain string.
      this.gatewayLoginField = new TextField("Gateway login code", "", 
         200, TextField.PASSWORD);
      this.append(gatewayLoginField);

      this.cityNameField = new TextField("City name (for searches)", "", 200,
         TextField.ANY);
      this.append(cityNameField);

      // The "1" initial values on this and the following numeric fields are placeholders that
      // loadFields overwrites before the form is shown.
      this.mapPinRadiusField =
         new TextField("Map pin text visibility radius", "1", 8, 
            TextField.NUMERIC);
      this.append(mapPinRadiusField);


      // A maximum size of 2 limits each movement speed to 0–99.
      this.moveSpeedSlowField =
         new TextField("Movement speed slow", "1", 2, TextField.NUMERIC);
      this.append(moveSpeedSlowField);
      this.moveSpeedFastField = 
         new TextField("Movement speed fast", "1", 2, TextField.NUMERIC);
      this.append(moveSpeedFastField);
      // A maximum size of 4 limits the timeout to 9999 ms.
      this.moveFastTimeoutField =
         new TextField("Move fast timeout (ms)", "1", 4, TextField.NUMERIC);
      this.append(moveFastTimeoutField);

      this.memCacheField =
         new TextField("Memory cache size KB", "1", 5, TextField.NUMERIC);
      this.append(memCacheField);
      this.rmsCacheField =
         new TextField("RMS cache size KB", "1", 5, TextField.NUMERIC);
      this.append(rmsCacheField);
      this.rmsReservedField =
         new TextField("RMS reserved space KB", "1", 5, TextField.NUMERIC);
      this.append(rmsReservedField);

      // A maximum size of 1 allows a single digit, 0–9.
      this.downloadThreadsField = 
         new TextField("Downloads threads (requires restart)", "1", 1, 
            TextField.NUMERIC);
      this.append(downloadThreadsField);

      // The label gives 0–3, but the field itself accepts any single digit.
      this.gcField = new TextField("Invoke System.gc()? (0-3):",
         "1", 1, TextField.NUMERIC);
      this.append(gcField);

      loadFields();
   }

   /**
    * The keys do not always match the labels: the city name is kept under "searchTerms". A stored
    * value that is longer than a field's maximum size, or non-numeric for a NUMERIC field, makes
    * setString throw IllegalArgumentException, and it is not caught here.
    */
   private void loadFields() {
      gatewayUrlField.setString(
         app.preferences.get("gatewayURL", 
            "http://203.0.113.41/cgi-bin/dslslive.php"));

      gatewayLoginField.setString(
         app.preferences.get("gatewayAuth", ""));
      cityNameField.setString(
         app.preferences.get("searchTerms", ""));

      mapPinRadiusField.setString(
         app.preferences.get("mapPinTextRadius", "400"));

      moveSpeedSlowField.setString(
         app.preferences.get("moveSpeed1", "5"));
      moveSpeedFastField.setString(
         app.preferences.get("moveSpeed2", "16"));
      moveFastTimeoutField.setString(
         app.preferences.get("moveSpeedTimeout", "800"));

      memCacheField.setString(
         app.preferences.get("memCacheSize", "100"));
      rmsCacheField.setString(
         app.preferences.get("rmsCacheSize", "2000"));
      rmsReservedField.setString(
         app.preferences.get("rmsSpaceReserved", "100"));

      downloadThreadsField.setString(
         app.preferences.get("downloadThreads", "1"));

      gcField.setString(
         app.preferences.get("callGC", "0"));
   }

   /**
    * Values are stored as raw strings with no parsing or range check, so a field left empty is
    * stored as an empty string rather than falling back to its default.
    */
   private void saveFields() {
      app.preferences.put("gatewayURL", gatewayUrlField.getString());
      app.preferences.put("gatewayAuth", gatewayLoginField.getString());
      app.preferences.put("searchTerms", cityNameField.getString());
      app.preferences.put("mapPinTextRadius", mapPinRadiusField.getString());
      app.preferences.put("moveSpeed1", moveSpeedSlowField.getString());
      app.preferences.put("moveSpeed2", moveSpeedFastField.getString());
      app.preferences.put("moveSpeedTimeout",
         moveFastTimeoutField.getString());
      app.preferences.put("memCacheSize", memCacheField.getString());
      app.preferences.put("rmsCacheSize", rmsCacheField.getString());
      app.preferences.put("rmsSpaceReserved", 
         rmsReservedField.getString());
      app.preferences.put("downloadThreads", 
         downloadThreadsField.getString());
      app.preferences.put("callGC", gcField.getString());

      // Called once after every key has been set, so all settings are persisted together.
      app.preferences.save();
   }

   public final void commandAction(Command cmd, Displayable displayable) {
      switch (cmd.getCommandType()) {
         case Command.OK:
            saveFields();
            app.display.setCurrent(app.mainScreen);
            break;
         case Command.CANCEL:
            // Reloading resets the fields to the stored values, so edits made before Cancel do not
            // show up the next time the form opens.
            loadFields();
            app.display.setCurrent(app.mainScreen);
            break;
         default:
            throw new IllegalArgumentException(
               "Unrecognized command: " + cmd);
      }
   }
}
/* vim: set ts=3 et sts=3 sw=3: */
