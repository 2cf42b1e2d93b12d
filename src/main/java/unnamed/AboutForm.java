package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Displays information about DSLSGps
 *
 */

public final class AboutForm extends Form
        implements CommandListener {

    // Top level controller
    private DeviceScanner controller;

    private Command backCommand;


    /**
     * Construct the about form.
     */
    public AboutForm(DeviceScanner controller) {
        // A static screen whose only command returns to the menu.
        super("About");

        // Set controller
        this.controller = controller;

        // Set up commands.
        backCommand = new Command("Back", Command.SCREEN, 1);
        this.addCommand(backCommand);

        // Plain text items; none of them take input.
        this.append(new StringItem("DSLSGps", "Northwind Apps"));
        this.append(new StringItem("License", "Single"));
        this.append(new StringItem("For more info visit:", "www.northwind.example"));

        // Inform that we wish to know when the user selects an item.
        this.setCommandListener(this);
    }

    /**
     * commandAction:
     * Respond to commands.
     */
    public final void commandAction(Command c, Displayable d) {
        // Back always returns to the controller's menu.
        if (c == backCommand) {
            controller.showMenu();
        }
    }
}
