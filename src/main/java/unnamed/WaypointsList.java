package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Displays a list of known waypoints. This class shows a 'List' in which
 * known waypoints are listed. From the list, it is possible
 * to edit or delete the details of an existing waypoint.
 */


public final class WaypointsList extends List
        implements CommandListener {

    private DeviceScanner controller;

    // waypoint commands
    private Command editCommand;
    private Command removeCommand;
    private Command backCommand;

    // waypoint vector
    private Vector waypoints;

    /**
     * Constructs the waypoints' list.
     */
    public WaypointsList(final DeviceScanner controller) {
        // An implicit list whose select command is Edit, so choosing an item edits it.
        super("Waypoints", List.IMPLICIT);

        // Set controller
        this.controller = controller;

        // Set up commands.
         editCommand   = new Command("Edit",  Command.SCREEN, 1);
        this.addCommand(editCommand);
        this.setSelectCommand(editCommand);
        removeCommand = new Command("Remove", Command.SCREEN, 2);
        this.addCommand(removeCommand);
        backCommand   = new Command("Back",  Command.SCREEN,   3);
        this.addCommand(backCommand);

        // Inform that we wish to know when the user selects an item.
        this.setCommandListener(this);
    }

    /**
     * setWaypoints:
     * Set the way points and initialise the list.
     */
    public final void setWaypoints(Vector waypoints) {
        // Waypoints
        this.waypoints = waypoints;

        // Update the list
        final Enumeration elements = this.waypoints.elements();
        // The list is rebuilt in vector order, so a list index is also the vector index, which
        // getSelectedWaypoint relies on.
        this.deleteAll();
        while (elements.hasMoreElements()) {
            this.append (
                ((Waypoint)elements.nextElement()).name,
                null
            );
        }
    }

    /**
     * commandAction:
     * Respond to commands.
     */
    public final void commandAction(Command c, Displayable d) {
        // Back to the menu
        if (c == backCommand) {
            // Back returns to the scan screen in scan mode, and to the menu otherwise.
            if (this.controller.mode == DeviceScanner.MODE_SCAN) {
                this.controller.showScan();
            } else {
                this.controller.showMenu();
            }
        }

        // Edit this waypoint
        if (c == editCommand) {
            // null when the list is empty; it is passed on to the controller as is.
            Waypoint waypoint = this.getSelectedWaypoint();
            // Ask the controller to edit the waypoint.
            this.controller.editWaypoint(waypoint);
        }

        // Remove this waypoint
        if (c == removeCommand && this.size() > 0) {
            Waypoint waypoint = this.getSelectedWaypoint();
            // Ask the controller to delete the waypoint.
            this.controller.removeWaypoint(waypoint);
            // Only the list entry is deleted here, so list and vector indexes stay matched only if
            // removeWaypoint drops the same element from the shared vector.
            this.delete(this.getSelectedIndex());
        }
    }

    /**
     * getSelectedWaypoint:
     * Get the currently selected waypoint, or null if the list is empty.
     */
    private Waypoint getSelectedWaypoint() {
        if (this.size() > 0) {
            // The selected list index is used directly as the vector index.
            int index = this.getSelectedIndex();
            Waypoint waypoint = (Waypoint)this.waypoints.elementAt(index);
            return waypoint;
        } else {
            return null;
        }
    }
}
