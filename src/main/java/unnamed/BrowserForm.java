/*
 * Edits the string value of one PageEntry in a single text field. bindItem loads the entry's
 * value, maximum size and input constraints into the field. Done, or any change to the field's
 * state, copies the text back into the entry and shows the previous screen, while Cancel only
 * shows that screen. The previous screen is the browser's display when the form was built with a
 * browser, and the menu's screen otherwise. Field changes go through ItemStateRunner, which queues
 * the Done command on the display's event thread.
 */
package unnamed;

import talmenix.cHtml.DSLSBrowser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

//**********************************************************================
// class BrowserForm
//
//**********************************************************************
public final class BrowserForm extends Form implements CommandListener {

	//-- members ------------------------------------------------------------
	public PageEntry editedItem;
	public DSLSBrowser browser;
	public MenuScreen menu;
	private Command cancelCommand = new Command("Cancel", Command.CANCEL,1);
	private Command doneCommand = new Command("Done", Command.OK,1);
	public TextField input;
	public Display display = null;
	//-- construction -------------------------------------------------------
	public BrowserForm(String title,DSLSBrowser browser, Display display) {
	    super(title);
	    this.browser=browser;
	    this.display=display;
	    setCommandListener(this);
	    // The listener carries doneCommand, so each edit of the field acts as a press of Done.
	    setItemStateListener(new ItemStateRunner(this.doneCommand,this));
	    addCommand(cancelCommand);
	    addCommand(doneCommand);
	    input = new TextField("", "", 25, TextField.ANY);
	    append(input);
	}
	public BrowserForm(String title, MenuScreen menu, Display display) {
	    super(title);
	    this.menu=menu;
	    this.display=display;
	    setCommandListener(this);
	    setItemStateListener(new ItemStateRunner(this.doneCommand,this));
	    addCommand(cancelCommand);
	    addCommand(doneCommand);
	    input = new TextField("", "", 25, TextField.ANY);
	    append(input);
	}
	//-- operation ----------------------------------------------------------
	public final void bindItem(PageEntry entry,int length, int type) {
		    editedItem=entry;
		    // The maximum size is set before the text because TextField.setString throws
		    // IllegalArgumentException on text longer than the current maximum.
		    input.setMaxSize(length);
		    input.setString(entry.value);
		    input.setConstraints(type);
	 }
	public final void commandAction(Command c, Displayable s) {
	    if (c == cancelCommand)
	    {
	      if(browser!=null)display.setCurrent(browser.browser);
	      else display.setCurrent(menu.screen);
	    }
	    else if(c == doneCommand)saveAndReturn();

	  }
	private void saveAndReturn() {
		    // bindItem must have run first, since editedItem is only set there.
		    editedItem.value=input.getString();
		    if(browser!=null)display.setCurrent(browser.browser);
		    else display.setCurrent(menu.screen);
	 }
	final class ItemStateRunner implements javax.microedition.lcdui.ItemStateListener, Runnable {

		    private final BrowserForm outer = BrowserForm.this;

		    public Command command;
		    public BrowserForm form;

		    public ItemStateRunner(Command command,BrowserForm lform) {
		      this.command = command;
		      this.form=lform;
		    }
		    /**
		     * Passes the command to the form.
		     */
		    public void run() {
		       form.commandAction(command,form);
		    }

		    /**
		     * Any item change runs the command serially on the display.
		     */
		    public void itemStateChanged(Item i) {
		      // callSerially runs run() later on the event thread, so the save and the screen
		      // change happen after this listener callback returns.
		      outer.display.callSerially(this);
		    }
	 }
 }
