/*
 * Starts a MIDlet whose startApp builds a BrowserScreen, initializes it and makes it current,
 * while reset re-initializes that same screen.
 */
package talmenix.cHtml;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BrowserScreen;

public class DSLSBrowser extends MIDlet {
    public BrowserScreen browser;
    public Display display = null;
    public DSLSBrowser() {
        display = getDisplay();
    }

    public final Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void startApp() throws MIDletStateChangeException {
    	// Each startApp call, including a resume after pause, replaces any earlier screen with a
    	// new one.
    	browser = new BrowserScreen(this);
    	browser.init();
        display.setCurrent(browser);
    }

    public void pauseApp() { }
    
    
    public void destroyApp(boolean unconditional) {
	    notifyDestroyed();
    }

    public final void reset()
    {
      // Before the first startApp, browser is still null, so reset does nothing.
      if (browser != null)
          browser.init();
    }    
}
