/*
 * A Form holding one StringItem. showMessage only replaces its text, so one view can show message
 * after message, and Back returns to the displayable given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** Shows one message; Back returns to the list it came from. */
public final class MessageView extends Form implements CommandListener {
	private Displayable previous;
	private Display display;
	private StringItem text = new StringItem(null, "");

	public MessageView(Displayable previous, Display display) {
		super("Message");
		this.previous = previous;
		this.display = display;
		append(text);
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	public final void showMessage(String message) {
		text.setText(message);
	}

	/**
	 * Back is the only command added, so any command goes back.
	 */
	public final void commandAction(Command c, Displayable d) {
		display.setCurrent(previous);
	}
}
