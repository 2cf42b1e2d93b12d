package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/** Test host: a MIDlet that gives tests MicroEmulator's Display and RMS, and a home screen to return to. */
public class TestHost extends MIDlet {
	static Form home;

	protected void startApp() {
		home = new Form("Host");
		Display.getDisplay(this).setCurrent(home);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
