package unnamed;

import dsls.Viewer;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Controller of the GPS tracker: DSLSGps's main menu and screens, the Bluetooth GPS link, the
 * recorder and the waypoints. Serving dsls.Viewer (viewer set, scan mode), its screens return to
 * the map canvas and a connected GPS gets a TrackPlotter.
 */
public final class DeviceScanner implements CommandListener {
	public static final int LIST_MODE = 1;
	public static final int MODE_SETTINGS = 2;
	public static final int MODE_SCAN = 3;
	public static final int SECONDARY_MODE = 4;
	public static final int SCAN_MODE = MODE_SCAN;

	public Viewer viewer;
	public int scanMode;
	/** where the user came from: LIST_MODE, MODE_SETTINGS, MODE_SCAN (the Viewer) or 0 (menu) */
	public int mode;
	public TrackPlotter trackPlotter;
	/** NameValue(address, friendly name) of the last scan */
	public Vector devices;
	public Vector waypoints;

	private MIDlet midlet;
	private Display display;
	private GpsReceiver receiver;
	private GpsRecorder recorder;
	private boolean recording;
	private WaypointsList waypointsList;
	private WaypointForm waypointForm;
	private List menu;
	private Alert error;

	public DeviceScanner(MIDlet midlet, Display display) {
		this.midlet = midlet;
		this.display = display;
		new Settings(midlet);
		waypoints = Settings.getWaypoints();
		recorder = new GpsRecorder(this);
		recorder.intervalSec = Settings.getRecConfig();
		waypointsList = new WaypointsList(this);
		waypointForm = new WaypointForm(this);
		WaypointForm.loadIcons();
		waypointForm.fillTypeChoice();
	}

	public final void start() {
		showMenu();
	}

	/** The main menu; serving the Viewer, its map canvas. */
	public final void showMenu() {
		if (viewer != null) {
			show(viewer.mapCanvas);
			return;
		}
		if (menu == null) {
			menu = new List("DSLSGps", List.IMPLICIT, new String[] {"Find GPS", "Start/Stop recording", "Recording",
					"Waypoints", "Add waypoint", "Settings", "About", "Exit"}, null);
			menu.setCommandListener(this);
		}
		mode = 0;
		show(menu);
	}

	public final void commandAction(Command c, Displayable d) {
		switch (menu.getSelectedIndex()) {
		case 0:
			startScan();
			break;
		case 1:
			pause();
			display.setCurrent(new Alert("Recording", recording ? "Recording started" : "Recording stopped", null, AlertType.INFO), menu);
			break;
		case 2:
			show(new RecordIntervalForm(this));
			break;
		case 3:
			mode = LIST_MODE;
			showList();
			break;
		case 4:
			setPosition("", "");
			break;
		case 5:
			mode = MODE_SETTINGS;
			show(new SettingsScreen(this));
			break;
		case 6:
			show(new AboutForm(this));
			break;
		default:
			shutdown();
			midlet.notifyDestroyed();
		}
	}

	private void show(Displayable d) {
		if (error != null)
			display.setCurrent(error, d);
		else
			display.setCurrent(d);
		error = null;
	}

	/** Shows the device list, whose worker thread calls scan(). */
	public final void startScan() {
		if (scanMode == SCAN_MODE)
			mode = MODE_SCAN;
		show(new DeviceListScreen(this));
	}

	/** Blocking Bluetooth inquiry (at most a minute); fills devices. */
	public final void scan() throws Exception {
		BluetoothInquiry inquiry = new BluetoothInquiry();
		inquiry.initLocalDevice();
		inquiry.startInquiry();
		for (int i = 0; !inquiry.inquiryFinished && i < 600; i++)
			Thread.sleep(100);
		devices = inquiry.devices;
	}

	public final void connect(NameValue device) {
		if (receiver != null)
			receiver.disconnect();
		receiver = new GpsReceiver(device, display);
		try {
			receiver.connect();
			Settings.setGpsDevice(device.getName());
			if (viewer != null && trackPlotter == null)
				trackPlotter = new TrackPlotter(viewer, this, display, receiver);
		} catch (IOException e) {
			error = new Alert("GPS", "Cannot connect to " + device.value + ": " + e.getMessage(), null, AlertType.ERROR);
		}
	}

	/** Leaves the device list. */
	public final void close() {
		showMenu();
	}

	public final Place readPlace() {
		return receiver == null ? null : receiver.getLastFix();
	}

	public final String getTrack() {
		return receiver == null ? "" : receiver.getLastSentence();
	}

	/** Switches the recording of fixes on or off. */
	public final void pause() {
		recorder.toggle();
		recording = !recording;
	}

	public final void refresh() {
		waypoints = Settings.getWaypoints();
	}

	public final void shutdown() {
		recorder.stop();
		if (trackPlotter != null)
			trackPlotter.stop();
		if (receiver != null)
			receiver.disconnect();
	}

	/** Opens the waypoint form at the given position, or at the last fix when none is given. */
	public final void setPosition(String lon, String lat) {
		Place fix = readPlace();
		if (lon.length() == 0 && fix != null) {
			lon = fix.longitudeText();
			lat = fix.latitudeText();
		}
		waypointForm.editing = false;
		waypointForm.setFields("", lon, lat);
		show(waypointForm);
	}

	public final void clear() {
		showList();
	}

	public final void showList() {
		waypointsList.setWaypoints(waypoints);
		show(waypointsList);
	}

	public final void showMap() {
		showMenu();
	}

	public final void showScan() {
		showMenu();
	}

	public final void editWaypoint(Waypoint w) {
		if (w == null)
			return;
		waypointForm.editing = true;
		waypointForm.setFromWaypoint(w);
		show(waypointForm);
	}

	public final void addWaypoint(Waypoint w) {
		waypoints.addElement(w);
		saveWaypoints();
	}

	public final void updateWaypoint(String oldName, Waypoint w) {
		for (int i = 0; i < waypoints.size(); i++)
			if (((Waypoint) waypoints.elementAt(i)).name.equals(oldName))
				waypoints.setElementAt(w, i);
		showList();
	}

	public final void removeWaypoint(Waypoint w) {
		waypoints.removeElement(w);
		saveWaypoints();
	}

	public final void saveWaypoints() {
		Settings.setWaypoints(waypoints);
	}

	public final void setRecInterval(int seconds) {
		recorder.intervalSec = seconds;
		Settings.setRecConfig(seconds);
	}

	public final void returnToPrevious() {
		showMenu();
	}

	public final void openGps() {
		startScan();
	}

	/** SettingsScreen has one row (GPS): rows one and two do not exist. */
	public final void openItemOne() {
	}

	public final void openItemTwo() {
	}

	public final void leaveSettings() {
		showMenu();
	}

	public final void goBack() {
		showMenu();
	}

	public final void leavePrimary() {
		showMenu();
	}

	public final void leaveSecondary() {
		showMenu();
	}
}
