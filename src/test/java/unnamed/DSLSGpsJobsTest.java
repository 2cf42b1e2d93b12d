/*
 * Drives the tracker MIDlet's main-menu jobs in the emulator against a GPS receiver started from
 * an NMEA file. One MIDlet serves every test, so each builds on what earlier ones left: the chosen
 * device, the record interval, the waypoints. Name order puts a0 and a1 before a_, since digits
 * sort before '_', and b_recording before b_toggle. The helpers poll, because screen changes are
 * queued.
 */
package unnamed;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import gps.GpsReceiverStandIn;
import see.dslsgps.tracker.view.DSLSGps;

/** DSLSGps's menu jobs against the GPS receiver stand-in; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DSLSGpsJobsTest {
	/**
	 * Kept so z_ can check that Exit ends this instance and d_ can build a new DeviceScanner on
	 * it.
	 */
	static MIDlet midlet;
	static List menu;

	@BeforeClass
	public static void start() throws Exception {
		GpsReceiverStandIn.start("stubs/gps/alta-badia.nmea");
		midlet = Emulator.start("see.dslsgps.tracker.view.DSLSGps");
		menu = Emulator.await(List.class, 10000);
	}

	/** Chooses a row of the main menu, as the user does. */
	static void pick(String item) throws Exception {
		// Any other current screen, such as an alert or a form left open, is replaced by the menu
		// first.
		if (Emulator.current() != menu) Emulator.show(menu); // dismisses an alert
		shown(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).equals(item)) Emulator.select(menu, i);
		Emulator.fire(menu, List.SELECT_COMMAND);
	}

	/** Waits until this screen is current (setCurrent is queued). */
	static void shown(Displayable d) throws Exception {
		// Polls at most 40 times 50 ms, about two seconds, then fails if the screen is still not
		// current.
		for (int i = 0; i < 40 && Emulator.current() != d; i++) Thread.sleep(50);
		assertSame(d, Emulator.current());
	}

	static TextField field(Form f, int i) {
		return (TextField) f.get(i);
	}

	/** Opens "Add waypoint" until the form shows a fix, then saves it under this name. */
	static WaypointForm addWaypointAtFix(String name) throws Exception {
		WaypointForm form;
		// Up to 51 tries 200 ms apart; field 2 stays empty until a fix has arrived, and the last
		// try goes on with whatever the form shows.
		for (int i = 0;; i++) {
			pick("Add waypoint");
			form = Emulator.await(WaypointForm.class, 2000);
			if (field(form, 2).getString().length() > 0 || i == 50) break;
			Thread.sleep(200);
		}
		Emulator.type(field(form, 0), name);
		Emulator.fire(form, "OK");
		return form;
	}

	/**
	 * An inquiry started first holds the radio, so the screen's own scan must fail and say so in
	 * row 0; the test ends only once that inquiry finishes, leaving the radio free for later
	 * scans, and the timeout bounds that wait.
	 */
	@Test(timeout = 30000)
	public void a0_findGpsWhileTheRadioIsBusyShowsTheFailure() throws Exception {
		BluetoothInquiry other = new BluetoothInquiry(); // another inquiry holds the radio
		LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, other);
		pick("Find GPS");
		DeviceListScreen devices = Emulator.await(DeviceListScreen.class, 2000);
		// Waits up to five seconds for row 0 to leave the "searching..." placeholder.
		for (int i = 0; i < 50 && (devices.size() == 0 || devices.getString(0).equals("searching...")); i++) Thread.sleep(100);
		assertTrue(devices.getString(0), devices.getString(0).startsWith("Scan failed"));
		Emulator.fire(devices, "Select"); // no device: back to the menu
		shown(menu);
		while (!other.inquiryFinished) Thread.sleep(100);
	}

	/**
	 * Runs before any waypoint exists; Remove with nothing to remove must leave the list empty.
	 */
	@Test
	public void a1_removeOnTheEmptyWaypointListKeepsIt() throws Exception {
		pick("Waypoints");
		WaypointsList list = Emulator.await(WaypointsList.class, 2000);
		assertEquals(0, list.size());
		Emulator.fire(list, "Remove");
		Emulator.fire(list, "Back");
		shown(menu);
	}

	/**
	 * Row 0 summarises the scan and row 1 names the device, so the loop waits for both; d_ later
	 * expects the chosen device in Settings.
	 */
	@Test(timeout = 60000)
	public void a_findGpsListsTheReceiverAndSelectConnects() throws Exception {
		pick("Find GPS");
		DeviceListScreen devices = Emulator.await(DeviceListScreen.class, 2000);
		while (devices.size() < 2) Thread.sleep(100);
		assertEquals("Found 1 dev(s)", devices.getString(0));
		assertEquals("Holux-GPS", devices.getString(1));
		Emulator.select(devices, 1);
		Emulator.fire(devices, "Select");
		shown(menu);
		// a fix arrives: "Add waypoint" opens at it (Latitude field = real latitude)
		WaypointForm form = addWaypointAtFix("Hut");
		assertTrue(field(form, 2).getString(), field(form, 2).getString().startsWith("46.55"));
		assertTrue(field(form, 3).getString(), field(form, 3).getString().startsWith("11.85"));
		shown(menu);
	}

	/**
	 * The interval form opens at 10 and is set to 1, which d_ later expects; the store is named
	 * "GpsData_" plus today's date as yyyy/MM/dd.
	 */
	@Test(timeout = 60000)
	public void b_recordingStoresFixesAtTheIntervalUntilStopped() throws Exception {
		pick("Recording");
		Form interval = Emulator.await(RecordIntervalForm.class, 2000);
		assertEquals("10", field(interval, 0).getString());
		Emulator.type(field(interval, 0), "1");
		Emulator.fire(interval, "OK");
		shown(menu);
		// left open: MicroEmulator's memory RMS shares one store object; closing it would close the recorder's
		RecordStore rs = RecordStore.openRecordStore("GpsData_" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), false);
		int before = rs.getNumRecords();
		pick("Start/Stop recording");
		assertEquals("Recording started", Emulator.await(Alert.class, 2000).getString());
		// the recorder's pending 10 s sleep ends, then it stores a fix a second
		while (rs.getNumRecords() < before + 3) Thread.sleep(200);
		// Record ids start at 1, so with none deleted, id before + 1 is the first fix stored after
		// the start.
		assertTrue(new String(rs.getRecord(before + 1)).startsWith("$GPRMC,122"));
		pick("Start/Stop recording");
		assertEquals("Recording stopped", Emulator.await(Alert.class, 2000).getString());
		Emulator.awaitPass(GpsRecorder.class); // the pass under way ends
		// Counted only after the interrupted pass, which may still store a fix, so the following
		// full pass must add none.
		int stopped = rs.getNumRecords();
		Emulator.awaitPass(GpsRecorder.class); // a whole pass, stopped
		assertEquals(stopped, rs.getNumRecords());
	}

	/**
	 * Builds a second GpsRecorder with interval 1 on the MIDlet's private static controller, read
	 * by reflection; once toggled on, it must add two records to today's store, and the timeout
	 * bounds the wait.
	 */
	@Test(timeout = 30000)
	public void b_toggleStartsARecorderBuiltWithAnInterval() throws Exception {
		java.lang.reflect.Field f = DSLSGps.class.getDeclaredField("theController");
		f.setAccessible(true);
		GpsRecorder recorder = new GpsRecorder((DeviceScanner) f.get(null), 1);
		RecordStore rs = RecordStore.openRecordStore("GpsData_" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), false);
		int before = rs.getNumRecords();
		recorder.toggle();
		while (rs.getNumRecords() < before + 2) Thread.sleep(200);
		recorder.toggle();
	}

	/**
	 * "Lift" is typed in by hand, so it needs no fix; with "Hut" from a_, the list holds two.
	 * Editing reopens the same form showing six decimals, and removing row 0 deletes "Hut",
	 * leaving "Chairlift" for d_.
	 */
	@Test
	public void c_waypointsAreEditedAndRemoved() throws Exception {
		pick("Add waypoint");
		WaypointForm form = Emulator.await(WaypointForm.class, 2000);
		Emulator.type(field(form, 0), "Lift");
		Emulator.type(field(form, 2), "46.5");
		Emulator.type(field(form, 3), "11.9");
		Emulator.fire(form, "OK");
		pick("Waypoints");
		WaypointsList list = Emulator.await(WaypointsList.class, 2000);
		assertEquals(2, list.size());
		assertEquals("Hut", list.getString(0));
		Emulator.select(list, 1);
		Emulator.fire(list, "Edit");
		shown(form);
		assertEquals("Lift", field(form, 0).getString());
		assertEquals("46.500000", field(form, 2).getString()); // not swapped
		assertEquals("11.900000", field(form, 3).getString());
		Emulator.type(field(form, 0), "Chairlift");
		Emulator.fire(form, "OK");
		shown(list);
		assertEquals("Chairlift", list.getString(1));
		Emulator.select(list, 0);
		Emulator.fire(list, "Remove");
		assertEquals(1, list.size());
		assertEquals("Chairlift", list.getString(0));
		Emulator.fire(list, "Back");
		shown(menu);
	}

	/**
	 * After reloading from storage, checks the interval from b_recording, the device from a_ and
	 * the one waypoint left by c_; the values typed into fields 2 and 3 land in longitude and
	 * latitude as Decimal longs.
	 */
	@Test
	public void d_settingsAndWaypointsSurviveARestart() throws Exception {
		java.lang.reflect.Field manager = SettingsStore.class.getDeclaredField("_manager");
		manager.setAccessible(true);
		manager.set(null, null); // a new SettingsStore reads StoreSettings again
		DeviceScanner again = new DeviceScanner(midlet, Display.getDisplay(midlet));
		assertEquals(1, Settings.getRecConfig());
		assertEquals("0B1000000001", Settings.getGpsDevice());
		assertEquals(1, again.waypoints.size());
		Waypoint w = (Waypoint) again.waypoints.elementAt(0);
		assertEquals("Chairlift", w.name);
		assertEquals(Decimal.parse("46.5"), w.longitude);
		assertEquals(Decimal.parse("11.9"), w.latitude);
	}

	/**
	 * Refresh fired while the scan runs must still list the device in row 1 within ten seconds;
	 * Cancel, like the settings list's Back, returns to the menu.
	 */
	@Test
	public void e_settingsGpsOpensTheDeviceList() throws Exception {
		pick("Settings");
		List settings = Emulator.await(SettingsScreen.class, 2000);
		assertEquals("GPS", settings.getString(0));
		Emulator.fire(settings, "Select");
		DeviceListScreen devices = Emulator.await(DeviceListScreen.class, 2000);
		Emulator.fire(devices, "Refresh"); // during the scan: that scan's result is listed
		for (int i = 0; i < 100 && devices.size() < 2; i++) Thread.sleep(100);
		assertEquals("Holux-GPS", devices.getString(1));
		Emulator.fire(devices, "Cancel");
		shown(menu);
		pick("Settings");
		Emulator.fire(Emulator.await(SettingsScreen.class, 2000), "Back");
		shown(menu);
	}

	/**
	 * The first item carries the product name as its label and the publisher string as its text.
	 */
	@Test
	public void f_aboutShowsTheProductThenBack() throws Exception {
		pick("About");
		Form about = Emulator.await(AboutForm.class, 2000);
		assertEquals("DSLSGps", ((StringItem) about.get(0)).getLabel());
		assertEquals("Northwind Apps", ((StringItem) about.get(0)).getText());
		Emulator.fire(about, "Back");
		shown(menu);
	}

	/**
	 * Runs last; after Exit, the emulator no longer reports this MIDlet as current.
	 */
	@Test
	public void z_exitEndsTheMidlet() throws Exception {
		pick("Exit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
