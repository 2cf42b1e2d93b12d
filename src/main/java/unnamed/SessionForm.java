package unnamed;

import dsls.Viewer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * User form to select the SessionID of the session to be viewed.
 */
public final class SessionForm extends Form implements CommandListener {

    /** correct session ID for program to move on */	
    private int expectedcode = 3023;
    /** user input field */	
    private TextField inputField = null;
    /** actual command input to indicate when they are done */	
    private Command enterGate = null;
    /** viewer object to access state */	
    private Viewer viewer = null;
    /** display to show viewer upon successful entry */	
    private Display display = null;
    
    /**
     * Constructor.
     * @param v viewer to access
     * @param d display to show the viewer on
     */	
    public SessionForm(Viewer v, Display d){

	super("Choose your SessionID");
      
        viewer = v;
	display = d;

	enterGate = new Command("Enter", Command.SCREEN, 1);
	addCommand(enterGate);

	inputField = new TextField("User","" , 12, TextField.ANY);
	append(inputField);

	setCommandListener(this);

    }

    /**
     * Once SessionID is set, allow the viewer to be viewed.
     */    
    private void checkCode(int c) {

	if (c == expectedcode) {
	    viewer.markReady();
	    display.setCurrent(viewer.mapCanvas);
	}

    }

    /** 
     * Handle the actual command events.
     * This method is called when they actually make an input action.
     */
    public final void commandAction(Command c, Displayable s) {
	
	if (c == enterGate) { 
	    String t = inputField.getString();
	    try {
		Viewer.setUserId(t);

		checkCode(expectedcode);
	    }
	    catch (Exception e) { }
	}	

    }

}
