/*
 * Shows the search-result pins, meaning those in the app's pin store not marked permanent, as an
 * implicit list and acts on its commands. results holds the pins in the same order as the list
 * entries, so a selected index maps straight to a pin, and refreshResults rebuilds both together
 * from the store. Searching is handed to a SearchTask on the app's worker. Saving a pin makes it
 * permanent so it leaves this list, and clearing empties the store's search results after
 * confirmation.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SearchResultsScreen extends List implements CommandListener
{
    private final AppContext app;
    private final Vector results;
    public Displayable previousScreen;
    
    public SearchResultsScreen(final AppContext app) {
        super("Search results", List.IMPLICIT);
        this.results = new Vector();
        this.app = app;
        this.setCommandListener(this);
        this.addCommand(new Command("Back", Command.BACK, 1));
        this.addCommand(new Command("Vai a destinazione...", Command.ITEM, 1));
        this.addCommand(new Command("Salva come Map Pin", Command.ITEM, 1));
        this.addCommand(new Command("Cerca...", Command.SCREEN, 2));
        this.addCommand(new Command("Cancella", Command.SCREEN, 3));
        this.refreshResults();
    }
    
    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        // When the list holds only the placeholder entry, results is empty, so mapPin is null even
        // though an entry is selected.
        final MapPin mapPin = (this.getSelectedIndex() >= 0 && this.results.size() != 0) ? (MapPin)this.results.elementAt(this.getSelectedIndex()) : null;
        final String label = command.getLabel();
        if (label.equals("Back")) {
            this.app.display.setCurrent(this.previousScreen);
            return;
        }
        // Selecting the placeholder entry opens the search dialog, the same as the search command
        // does.
        if (label.equals("Cerca...") || (mapPin == null && command == List.SELECT_COMMAND)) {
            final DialogForm searchDialog = DialogForm.createTextInput("Search", "Inserire parole chiave", "", 200, 0);
            searchDialog.onDone = new Runnable() {
                @Override
                public final void run() {
                    final String s = (String)searchDialog.result;
                    if (s != null && s.length() > 0) {
                        SearchResultsScreen.this.search(s);
                    }
                }
            };
            searchDialog.show(this.app.midlet);
            return;
        }
        // The remaining commands act on a selected pin and do nothing without one.
        if (mapPin == null) {
            return;
        }
        // Choosing an entry directly moves the map to it, the same as the explicit command.
        if (label.equals("Vai a destinazione...") || command == List.SELECT_COMMAND) {
            this.app.mapCanvas.centerOn(mapPin.x, mapPin.y);
            this.app.display.setCurrent(this.app.mapCanvas);
        }
        else if (label.equals("Salva come Map Pin")) {
            mapPin.permanent = true;
            this.app.pinStore.addPin(mapPin);
            // Rebuilding drops this pin from the list because it is now permanent.
            this.refreshResults();
        }
        else {
            if (!label.equals("Cancella")) {
                throw new IllegalArgumentException("Unrecognized command: " + label);
            }
            final DialogForm confirmDialog = DialogForm.createMessage("Clear search results", "This will clear all of your search results (blue map pins). Proceed?", "OK", "Cancel");
            confirmDialog.onDone = new Runnable() {
                @Override
                public final void run() {
                    // The pins are cleared only when the result equals DialogForm.sentinel; any
                    // other result leaves them.
                    if (confirmDialog.result == DialogForm.sentinel) {
                        SearchResultsScreen.this.app.pinStore.clearSearchResults();
                        SearchResultsScreen.this.refreshResults();
                    }
                }
            };
            confirmDialog.show(this.app.midlet);
        }
    }
    
    /**
     * Clears the list and the results vector together and refills both from the store, so their
     * indices stay in step. When there are no non-permanent pins, it adds one placeholder entry
     * that has no matching element in results.
     */
    public final void refreshResults() {
        this.results.removeAllElements();
        while (this.size() > 0) {
            this.delete(0);
        }
        final Enumeration e = this.app.pinStore.elements();
        while (e.hasMoreElements()) {
            final MapPin mapPin = (MapPin)e.nextElement();
            if (!mapPin.permanent) {
                this.append(mapPin.label, null);
                this.results.addElement(mapPin);
            }
        }
        if (this.results.size() == 0) {
            this.append("No search results. Click to enter a new search.", null);
        }
    }
    
    private void search(final String s) {
        this.app.worker.addJob(new SearchTask(this, s));
    }
    
    /**
     * Static accessor that SearchTask uses to reach the shared app context.
     */
    public static AppContext getApp(final SearchResultsScreen screen) {
        return screen.app;
    }
}
