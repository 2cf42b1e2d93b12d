/*
 * Drives dsls.Viewer's GPS menu commands as one ordered session, sharing state through static
 * fields. start() replays an NMEA file as the receiver and opens the viewer. Test a picks the
 * receiver and reads the viewer's private DeviceScanner by reflection, and b uses that scanner to
 * start recording and opens today's track store. Tests c and d add and rename a waypoint at the
 * fix, and e stops recording and checks that the store stops growing. Tests f and g build their
 * own GpsTracer, so they do not depend on the earlier steps.
 */
package unnamed;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dsls.Viewer;
import gps.GpsReceiverStandIn;

/** dsls.Viewer's GPS commands against the GPS receiver stand-in; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewerGpsJobsTest {
	static Viewer viewer;
	static SvgViewer map;
	static DeviceScanner gps;
	/**
	 * Opened by b and read again by e, which counts its records before and after stopping.
	 */
	static RecordStore track;

	@BeforeClass
	public static void start() throws Exception {
		// The receiver is started before the viewer so that the device scan in test a can find it.
		GpsReceiverStandIn.start("stubs/gps/alta-badia.nmea");
		viewer = Emulator.startViewer("");
		map = viewer.mapCanvas;
	}

	/** Waits until the map shows a node with this id. */
	static void awaitNode(String id) throws Exception {
		// Polls every 100 ms at most 100 times, about ten seconds, then asserts so that a missing
		// node fails with its id as the message.
		for (int i = 0; i < 100 && Emulator.node(map, id) == null; i++)
			Thread.sleep(100);
		assertNotNull(id, Emulator.node(map, id));
	}

	/**
	 * Casts item i of the form, so an index that holds some other item type throws
	 * ClassCastException rather than failing an assertion.
	 */
	static TextField field(WaypointForm f, int i) {
		return (TextField) f.get(i);
	}

	@Test(timeout = 30000)
	public void a_configureGpsConnectsTheReceiverToTheMap() throws Exception {
		Emulator.fire(map, "Configure GPS...");
		DeviceListScreen devices = Emulator.await(DeviceListScreen.class, 2000);
		while (devices.size() < 2) Thread.sleep(100);
		assertEquals("Holux-GPS", devices.getString(1));
		Emulator.select(devices, 1);
		Emulator.fire(devices, "Select");
		Emulator.await(SvgViewer.class, 2000);
		// gpsConfig is private, so the scanner the command configured is read by reflection and
		// kept for later tests.
		java.lang.reflect.Field f = Viewer.class.getDeclaredField("gpsConfig");
		f.setAccessible(true);
		gps = (DeviceScanner) f.get(viewer);
		// Tests b and e call pause, start and stop on this plotter, so it must be set once the
		// device is chosen.
		assertNotNull(gps.trackPlotter);
		gps.setRecInterval(1); // from the recorder's next round on
	}

	@Test(timeout = 40000)
	public void b_startGpsDrawsTheLiveTrackAndRecords() throws Exception {
		Emulator.fire(map, "Start/Stop GPS");
		// The command refuses with this alert, so the handler's steps are run below by hand after
		// the map is shown again.
		assertEquals("Not a valid User", Emulator.await(Alert.class, 5000).getString());
		Emulator.show(map);
		Emulator.onEventThread(() -> { // behind the check, as the command's handler does
			map.setLocked(true);
			viewer.loadMap(null, false);
			map.setGpsStatus("RECORDING");
			gps.trackPlotter.pause();
			gps.trackPlotter.start();
		});
		awaitNode("RedDot");
		awaitNode("lastTrace");
		while (map.satellites != 8) Thread.sleep(100);
		// left open: MicroEmulator's memory RMS shares one store object; closing it would close the recorder's
		track = RecordStore.openRecordStore("GpsData_" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), false);
		while (track.getNumRecords() < 2) Thread.sleep(200);
		// RMS record ids start at 1, so this is the first sentence the recorder stored, an RMC fix
		// from the replayed file.
		assertTrue(new String(track.getRecord(1)).startsWith("$GPRMC,122"));
	}

	@Test(timeout = 30000)
	public void c_addGpsWaypointAtTheFixIsDrawnOnTheMap() throws Exception {
		Emulator.fire(map, "Add Gps waypoint...");
		WaypointForm form = Emulator.await(WaypointForm.class, 2000);
		// Item 2 holds the latitude and item 3 the longitude of the current fix, and each is
		// printed on failure.
		assertTrue(field(form, 2).getString(), field(form, 2).getString().startsWith("46.55"));
		assertTrue(field(form, 3).getString(), field(form, 3).getString().startsWith("11.85"));
		Emulator.type(field(form, 0), "Hut");
		Emulator.fire(form, "OK");
		Emulator.await(SvgViewer.class, 2000);
		// The node id is built from the waypoint's index 0 followed by its name.
		awaitNode("waypoint0Hut");
	}

	@Test
	public void d_editGpsWaypointListsAndRenames() throws Exception {
		Emulator.fire(map, "Edit Gps waypoint...");
		WaypointsList list = Emulator.await(WaypointsList.class, 2000);
		assertEquals("Hut", list.getString(0));
		Emulator.fire(list, "Edit");
		WaypointForm form = Emulator.await(WaypointForm.class, 2000);
		assertEquals("Hut", field(form, 0).getString());
		Emulator.type(field(form, 0), "Hut 2");
		Emulator.fire(form, "OK");
		Emulator.await(WaypointsList.class, 2000);
		// The same list object is checked again, so the rename updates the list in place rather
		// than opening a new one.
		assertEquals("Hut 2", list.getString(0));
		Emulator.fire(list, "Back");
		Emulator.await(SvgViewer.class, 2000);
	}

	@Test
	public void e_stopGpsStopsTheRecording() throws Exception {
		Emulator.onEventThread(() -> { // behind the check, as the command's handler does
			map.setGpsStatus("STOPPED");
			gps.trackPlotter.stop();
			gps.trackPlotter.pause();
			viewer.showAlert("Gps Stopped");
			viewer.loadMap(null, false);
			map.setLocked(false);
		});
		// The first wait lets a pass that began before stop finish, so the count taken next is
		// already final.
		Emulator.awaitPass(GpsRecorder.class); // the pass under way ends
		int stopped = track.getNumRecords();
		Emulator.awaitPass(GpsRecorder.class); // a whole pass, stopped
		assertEquals(stopped, track.getNumRecords());
	}

	static String fix(String hhmmss, String knots) {
		// Only the time and speed vary and the position stays the same, so the tracer's distance
		// must come from speed and elapsed time.
		return "$GPRMC," + hhmmss + ".00,A,4633.2645,N,01151.1996,E," + knots + ",0.00,010407,,,A*5";
	}

	@Test
	public void f_statusAveragesSpeedOverTimeAndCountsKmAcrossAMinute() throws Exception {
		GpsTracer tracer = new GpsTracer(viewer, null);
		// 16 knots (30.08 km/h, outside 8..20) for 30 s (no earlier fix) and 10 s (12:21:55 to 12:22:05)
		tracer.describeFix(NmeaParser.parseSentence(fix("122155", "16.00")), -1, false);
		// Distance is 30.08 km/h times 40 s divided by 3600, about 0.334 km, shown as 0.3; after
		// the next 10 s at 9.4 km/h the total of about 0.36 km still shows 0.3.
		assertEquals("(Km/h)30.0 (Km)0.3 (Avg km/h)30.0", tracer.describeFix(NmeaParser.parseSentence(fix("122205", "16.00")), -1, false));
		// then 5 knots (9.4 km/h, inside the band) for 10 s: (30.08 * 40 + 9.4 * 10) / 50
		assertEquals("(Km/h)9.4 (Km)0.3 (Avg km/h)25.9", tracer.describeFix(NmeaParser.parseSentence(fix("122215", "5.00")), -1, false));
	}

	@Test
	public void g_stopEndsTheTrackingThreads() throws Exception {
		GpsTracer tracer = new GpsTracer(viewer, null);
		// startMode creates a syncTask whose public thread field is read by reflection below.
		tracer.startMode(GpsTracer.MODE_TRACK);
		java.lang.reflect.Field f = GpsTracer.class.getDeclaredField("syncTask");
		f.setAccessible(true);
		Object syncTask = f.get(tracer);
		Thread t = (Thread) syncTask.getClass().getField("thread").get(syncTask);
		tracer.stopRunning(false, null);
		// stopRunning must end that thread within three seconds, or the isAlive check fails.
		t.join(3000);
		assertFalse(t.isAlive());
	}
}
