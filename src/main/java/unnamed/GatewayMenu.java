/*
 * A menu form whose commands lead to screens and services held by the shared AppContext: the map
 * canvas, the pin and search screens, preferences, and dialogs for cache status, cache validation,
 * cache clearing and the error log. Each command is told apart in commandAction by comparing its
 * label text, so the labels added in the constructor and the strings compared there must stay
 * identical. Screens that come back to this menu get this form as their return target before they
 * are shown. Cache validation first shows a wait dialog and then runs its checks in a runnable
 * queued on the display.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class GatewayMenu
      extends Form
      implements CommandListener {

  private final AppContext context;


  public GatewayMenu(final AppContext context) {
    super("DSLS Live Viewer");
    this.context = context;

    setCommandListener(this);
    // MIDP treats a lower priority number as more important, so the map command ranks first, pin
    // and search next, the memory, log and preference commands after them, and exit last.
    addCommand (new Command("Mostra Mappa", Command.SCREEN, 1));
    addCommand (new Command("Map Pin", Command.SCREEN, 2));
    addCommand (new Command("Cerca", Command.SCREEN, 2));
    addCommand (new Command("Info Memoria", Command.SCREEN, 3));
    addCommand (new Command("Valida Memoria", Command.SCREEN, 3));
    addCommand (new Command("Cancella Memoria", Command.SCREEN, 3));
    addCommand (new Command("View error log", Command.SCREEN, 3));
    addCommand (new Command("Preferenze", Command.SCREEN, 3));
    addCommand (new Command("Chiudi", Command.EXIT, 4));
    append("NOTA: Questa funzione richiede la connessione Gprs,\n" +
    		   "una o più volte in base all'utilizzo.\nIl costo del trasferimento dipende\n" +
    		   "esclusivamente dal proprio operatore di rete.\nVedesi Menu di Memoria per assicurare meno connessioni\n");
  }



  // CommandListener

  public void commandAction(final Command cmd, final Displayable d) {
    // Commands are matched by label, so a command renamed in the constructor but not here is
    // silently ignored.
    String what = cmd.getLabel();

    if (what.equals("Mostra Mappa")) {

      // Display map.
      context.display.setCurrent(context.mapCanvas);

    } else if (what.equals("Map Pin")) {
      // previousDisplayable is set before refresh(), so the pin screen comes back to this menu.
      context.pinScreen.previousDisplayable = this;
      context.pinScreen.refresh();
      context.display.setCurrent(context.pinScreen);

    } else if (what.equals("Cerca")) {
      // The return target is set and the results refreshed before the search screen becomes
      // current.
      context.searchScreen.previousScreen = this;
      context.searchScreen.refreshResults();
      context.display.setCurrent(context.searchScreen);

    } else if (what.equals("Info Memoria")) {
      // Show cache info.
      context.tileCache.trim();
      Alert a = new Alert("Cache info", context.tileCache.getStatus(), null, null);
      // With FOREVER the alert stays up until the user dismisses it.
      a.setTimeout(Alert.FOREVER);
      context.showAlert(a);

    } else if (what.equals("Valida Memoria")) {
      // Run a validate the cache with a status message.
      final DialogForm ret =DialogForm.createMessage("Validating",
          "Validating map tile cache.\nPlease wait...", "", "");
      // The wait dialog returns to itself and stays up until the result dialog below replaces it.
      ret.showWithReturn(context.midlet, ret);

      // callSerially runs the checks after pending repaints are serviced, which lets the wait
      // dialog be drawn before the work starts.
      context.display.callSerially(new Runnable() {
        public void run() {
          String memCache;
          // Each check catches Throwable on its own, so a failure in the first still lets the
          // second run, and both outcomes appear in the final dialog.
          try {
            memCache = context.tileCache.validateRms();
          } catch (Throwable t) {
            memCache = "Problem validating memory cache:\n" + t;
          }

          String rmsCache;
          try {
            rmsCache = context.tileCache.checkRmsRecords();
          } catch (Throwable t) {
            rmsCache = "Problem validating RMS cache:\n" + t;
          }

          DialogForm ret =DialogForm.createMessage("Validate complete",
              "Memory cache:\n" + memCache + "\nRMS cache:\n" + rmsCache, "OK", "");
          // The result dialog returns to this menu rather than to the wait dialog.
          ret.showWithReturn(context.midlet, GatewayMenu.this);
        }
      });

    } else if ( what.equals("Cancella Memoria")) {
      // Display confirm dialog before clearing cache.
      final DialogForm ret =
          DialogForm.createMessage("Clear cache?",
          "Are you sure you want to clear the cache? All map tiles will have to be re-downloaded.",
          "OK", "Cancel"
      );

      // Runs when the dialog closes. Only sentinel (OK) clears the cache, and errors from clearing are
      // reported instead of thrown.
      ret.onDone = new Runnable() {
        public void run() {
          // If we hit ok then clear the cache,
          // otherwise just exit this screen.
          if (ret.result == DialogForm.sentinel) {
            try {
              context.tileCache.clearRms();
              context.showMessage("Cache cleared",
                  "Cleared tile cache and deleted record store.");
            } catch (Exception e) {
              context.showError("Error clearing the cache.", e);
            }
          }
        }
      };
      // onDone is assigned before the dialog is shown, and closing the dialog returns to this menu
      // whichever button was pressed.
      ret.showWithReturn(context.midlet, this);

    } else if (what.equals("View error log")) {
      // Create a dialog to display the error log, simple but quick.
      StringBuffer buf = new StringBuffer();
      // Each entry is rendered with toString() and placed on its own line.
      Enumeration entries = context.errorLog.elements();
      while (entries.hasMoreElements()) {
        buf.append(entries.nextElement().toString());
        buf.append('\n');
      }
      // An empty buffer means no entries, so a fixed message is shown instead of an empty dialog.
      if (buf.length() == 0) {
        buf.append("No events logged.\nAll is well in DSLS ");
      }
      DialogForm ret =
          DialogForm.createMessage("Error log", buf.toString(), "OK", "");
      // This dialog is shown with show() and is given no return screen, unlike the other dialogs
      // here.
      ret.show(context.midlet);

    } else if (what.equals("Preferenze")) {
      context.display.setCurrent(context.preferencesScreen);
    } else if (what.equals("Chiudi")) {
      // Close the gateway and go back to the screen it was opened from.
      context.exit();
    }

  }

}
