package unnamed;

import javax.microedition.midlet.MIDlet;

/** Test host: a MIDlet that only gives the Dpdl tests MicroEmulator's Display and RMS. */
public class DpdlHost extends MIDlet {
	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
