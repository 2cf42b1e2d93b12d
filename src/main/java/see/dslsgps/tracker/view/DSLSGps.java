package see.dslsgps.tracker.view;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DeviceScanner;

/**
 * The main class for the mobile client application.
 */
public class DSLSGps extends MIDlet {

    /** the DeviceScanner, main controller for mobile client */
    private static DeviceScanner theController;

    /**
     * Constructor for the application; called to start the application.
     * Simply delegates control to the DeviceScanner.
     */
    public DSLSGps() {
        Display display = Display.getDisplay(this);
        theController = new DeviceScanner(this, display);
    }

    /** Called when the application is started: the controller shows its menu, once this MIDlet is the one on screen. */
    public void startApp() {
        theController.start();
    }

    /** Called when the application is paused. This is not needed. */
    public void pauseApp() {
    }

    /** Called when the application is destroyed. This is not needed. */
    public void destroyApp(boolean unconditional) {
    }
}
