/*
 * Shows an implicit settings list with a GPS entry and sends its commands to the owning
 * DeviceScanner. Select opens the screen that matches the chosen index. Back leaves settings when
 * the owner is in MODE_SETTINGS, and otherwise asks it to go back.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SettingsScreen extends List implements CommandListener {
	private DeviceScanner		owner		= null;
	private Command				selectCommand;
	private Command				backCommand;

	public SettingsScreen(DeviceScanner mid) {
		super("Settings", Choice.IMPLICIT);
		owner=mid;
		append("GPS",null);
		selectCommand = new Command("Select",Command.ITEM,1);
		addCommand(selectCommand);
		// As the list's select command, choosing an item in the implicit list delivers
		// selectCommand to commandAction.
		this.setSelectCommand(selectCommand);
		backCommand = new Command("Back",Command.SCREEN,4);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable s) {
		
		if (c == selectCommand) {
			int state = getSelectedIndex();
			switch (state) {
				case 0:
				owner.openGps();
				break;
				case 1:
				owner.openItemOne();
				break;
				case 2:
				owner.openItemTwo();
				break;
			}
		} 
		if (c == backCommand) {
			if (owner.mode == DeviceScanner.MODE_SETTINGS)
				owner.leaveSettings();
			else 
				owner.goBack();
		}

	}
}
