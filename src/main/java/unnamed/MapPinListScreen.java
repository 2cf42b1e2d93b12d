/*
 * Lists the permanent map pins from the owner's pin store and lets the user jump to, rename or
 * delete one. refresh rebuilds the rows and a parallel vector of pins from the store, so a row
 * index picks its pin. Rename and delete open a dialog whose onDone callback updates the store and
 * then calls refresh. Back returns to whatever screen is held in previousDisplayable.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MapPinListScreen extends List implements CommandListener {

  private final AppContext owner;
  /**
   * Holds only the permanent pins, in the same order as the list rows, so a row index selects its
   * pin.
   */
  private final Vector pins = new Vector();

  /**
   * Must be set by the caller before this list is shown; Back makes it current again.
   */
  public Displayable previousDisplayable;

  public MapPinListScreen(AppContext owner) {
    super("Map pins", List.IMPLICIT);
    this.owner = owner;
    setCommandListener(this);
    addCommand(new Command("Back", Command.BACK, 1));
    addCommand(new Command("Vai al Pin", Command.ITEM, 1));
    addCommand(new Command("Rinomina Pin", Command.ITEM, 2));
    addCommand(new Command("Cancella Pin", Command.ITEM, 2));
    refresh();
  }

  public final void commandAction(Command command, Displayable displayable) {

    // No selection, or the placeholder row when there are no pins, yields null, so the pin
    // commands below do nothing.
    final MapPin selectedpin =
        (getSelectedIndex() >= 0) && (pins.size() != 0)
        ? (MapPin) pins.elementAt(getSelectedIndex()) : null;
    // Commands are matched by label, so any label change must be made both here and in the
    // constructor.
    String label = command.getLabel();
    if (label.equals("Back")) {
      owner.display.setCurrent(previousDisplayable);
    } else if (selectedpin == null) {
      // no pin selected
      return;
    } else if (label.equals("Vai al Pin") || command == List.SELECT_COMMAND) {
      // Choosing a row in the implicit list also lands here, centring the map on that pin.
      owner.mapCanvas.centerOn(selectedpin.x, selectedpin.y);
      owner.display.setCurrent(owner.mapCanvas);
    } else if (label.equals("Rinomina Pin")) {
      final DialogForm editDialog =
          DialogForm.createTextInput("Edit map pin", "Map pin text",
          selectedpin.label, 40, 0);
      editDialog.onDone = new Runnable() {

        public final void run() {
          String newText = (String) editDialog.result;
          // A null result leaves the pin and store unchanged.
          if (newText != null) {
            selectedpin.label = newText;
            owner.pinStore.update(selectedpin);
            refresh();
          }
        }
      };
      editDialog.show(owner.midlet);
    } else if (label.equals("Cancella Pin")) {
      final DialogForm confirmDialog =
          DialogForm.createMessage("Delete map pin?",
          "Are you sure you want to delete this map pin: "
          + selectedpin.label, "Yes, delete it.", "No, keep it.");
      confirmDialog.onDone = new Runnable() {

        public final void run() {
          // Deletes only when the result is the sentinel object itself, compared by identity.
          if (confirmDialog.result == DialogForm.sentinel) {
            owner.pinStore.remove(selectedpin);
            refresh();
          }
        }
      };
      confirmDialog.show(owner.midlet);
    } else {
      throw new IllegalArgumentException("Unrecognized command: " + label);
    }
  }

  public final void refresh() {
    // The pin vector and the rows are cleared together so their indices stay aligned.
    pins.removeAllElements();
    while (size() > 0) {
      delete(0);
    }
    Enumeration pinEnumeration = owner.pinStore.elements();
    while (pinEnumeration.hasMoreElements()) {
      MapPin pin = (MapPin) pinEnumeration.nextElement();
      // Pins that are not permanent get no row.
      if (pin.permanent) {
        append(pin.label, null);
        pins.addElement(pin);
      }
    }
    if (pins.size() == 0) {
      append("You currently have no permanent map pins.", null);
    }
  }
}
