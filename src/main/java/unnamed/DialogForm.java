package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class DialogForm extends Form implements CommandListener {
// -----------------------------------------------------------------------
// Constants
// -----------------------------------------------------------------------

/** Value stored in DialogForm.result by a confirmed message form */
public static final Object sentinel = new Object();

// -----------------------------------------------------------------------
// Form 'types'
// -----------------------------------------------------------------------

/** The DialogForm has a TextField. result is a String. */
private static final int TEXT = 1;

/** The DialogForm has an exclusive ChoiceGroup. result is a String. */
private static final int EXCLUSIVE_CHOICE = 2;

/** The DialogForm has a non-exclusive ChoiceGroup. result is a String[]. */
private static final int NONEXCLUSIVE_CHOICE = 3;

/** The DialogForm is a simple message. result is DialogForm.sentinel. */
private static final int MESSAGE = 4;

/** The DialogForm is a Gauge. result is an Integer. */
private static final int GAUGE = 5;


private final int formType;

// -----------------------------------------------------------------------
// Initially null depending on formType
// -----------------------------------------------------------------------

private TextField textInput = null;
private ChoiceGroup choices = null;


private Gauge gauge = null;

// -----------------------------------------------------------------------
// The MIDlet currently running and displayable which we will reset to when done
// -----------------------------------------------------------------------
private MIDlet midlet;
private Displayable returnTo;

// -----------------------------------------------------------------------
// The result of the user's choice
// -----------------------------------------------------------------------

public Object result;

// -----------------------------------------------------------------------
// Runnable to be called when done
// -----------------------------------------------------------------------

public Runnable onDone;

// -----------------------------------------------------------------------
// Constructor
// -----------------------------------------------------------------------

private DialogForm(String title, int type, boolean commands) {
	super(title);
	this.formType = type;
	setCommandListener(this);

	if(commands) 
	{
		addCommand(new Command("OK", Command.OK, 1));
		addCommand(new Command("Cancel", Command.CANCEL, 2));
	}
}

// -----------------------------------------------------------------------
// Static constructors
// -----------------------------------------------------------------------

public static DialogForm createTextInput(String title, String label, String text, int maxSize, int constraints) {
	DialogForm answer = new DialogForm(title, TEXT, true);
	answer.textInput = new TextField(label, text, maxSize, constraints);
	answer.append(answer.textInput);
	return answer;
}
public static DialogForm createMessage(String title, String message, String okLabel, String cancelLabel) {
	DialogForm answer = new DialogForm(title, MESSAGE, false);
	answer.append(new StringItem("", message));
	answer.addCommand(new Command(okLabel, Command.OK, 1));
	answer.addCommand(new Command(cancelLabel, Command.CANCEL, 2));
	return answer;
}

// -----------------------------------------------------------------------
// Public methods for displaying this form
// -----------------------------------------------------------------------

public final void show(MIDlet midlet) { showWithReturn(midlet, Display.getDisplay(midlet).getCurrent()); }
public final void showWithReturn(MIDlet midlet, Displayable nextDisplayable) {
	if(midlet == null) throw new IllegalArgumentException("midlet argument needs to be non-null");
	if(nextDisplayable == null) throw new IllegalArgumentException("nextDisplayble argument needs to be non-null");

	this.midlet = midlet;
	this.returnTo = nextDisplayable;
	Display.getDisplay(midlet).setCurrent(this);
}
public final void showLater(final MIDlet midlet, final Displayable next) 
{
	Display.getDisplay(midlet).callSerially(
		new Runnable() {
			public final void run() { showWithReturn(midlet, next); }
		}
	);
}

// -----------------------------------------------------------------------
// Event handling
// -----------------------------------------------------------------------
public final void commandAction(Command c, Displayable disp) 
{
	if(c.getCommandType() == Command.OK) 
	{
		switch(formType) {
		case TEXT:						result = textInput.getString(); break;
		case EXCLUSIVE_CHOICE:			result = choices.getString(choices.getSelectedIndex()); break;
		case MESSAGE:					result = sentinel; break;
		case GAUGE:						result = new Integer(gauge.getValue()); break;

		// For a non-exclusive ChoiceGroup, extract contents of selected cells into String[]
		case NONEXCLUSIVE_CHOICE:
			{
				int numItems = choices.size();
				boolean[] flags = new boolean[numItems];
				int numSelIx = choices.getSelectedFlags(flags);
				String[] selected = new String[numSelIx];
				int count = 0;
				for(int i = 0; i < numItems; i++) if(flags[i]) selected[count++] = choices.getString(i);
				result = selected;
				break;
			}

		default:						throw new IllegalStateException("Unknown type: " + formType);
		}
	}
	else if(c.getCommandType() == Command.CANCEL)
	{
		result = null;
	}
	else 
	{
		throw new IllegalStateException("Unrecognized command type: " + c);
	}
	
	// Return to the previous displayable
	if(onDone != null) onDone.run();
	Display.getDisplay(midlet).setCurrent(returnTo);
}
}
