/*
 * Starts DpdlPeer and an UploadServer, writes a JAD naming dsls.Viewer with the upload server's
 * URL, and runs Viewer under session skier7 until its map shows. The tests then run in name order,
 * each firing a map command. They cover the SMS outbox and inbox, a skiing day, the data store
 * (list, detail, replay, web upload, Bluetooth transfer, delete), ski tours, the gateway menu,
 * help and info, the Dpdl console, and finally exit. They share viewer, map and paths and rely on
 * RMS stores filled earlier, for example GpsData_2011/01/15, which d_ creates and e_ to g_ reuse.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import dsls.Viewer;
import peer.DpdlPeer;
import upload.UploadServer;

/** dsls.Viewer's message, data-store and info jobs, each run from its command on the map; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewerDataJobsTest {
	/**
	 * Holds the name and text of the last uploaded file, which e_ checks.
	 */
	static final UploadServer upload = new UploadServer();
	static Viewer viewer;
	static SvgViewer map;

	@BeforeClass
	public static void startViewer() throws Exception {
		DpdlPeer.start();
		File jad = File.createTempFile("dsls", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		// The JAD's upload URL points at the port the UploadServer bound for start(0).
		w.write("MIDlet-Name: DSLS\nMIDlet-Version: 1.8\nMIDlet-Vendor: DSLS\nMIDlet-1: DSLS,,dsls.Viewer\n"
				+ "DSLS-Upload-URL: http://127.0.0.1:" + UploadServer.start(0, upload).getAddress().getPort() + "/dsls/DslsUpload3D\n");
		w.close();
		// --propertiesjad makes Viewer read its application properties from this JAD.
		viewer = Emulator.startViewer("skier7", "--propertiesjad", jad.getPath());
		map = viewer.mapCanvas;
	}

	/** Waits for an alert that starts with this text and dismisses it by showing the next screen. */
	static void alert(String text, Displayable next) throws Exception {
		// Polls for up to 15 s; showing next replaces the alert, as the user's dismissal would.
		for (int i = 0; i < 300; i++) {
			if (Emulator.current() instanceof Alert && ((Alert) Emulator.current()).getString().startsWith(text)) {
				Emulator.show(next);
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no alert " + text + " but " + Emulator.current());
	}

	/**
	 * Opening with false needs the store to exist already; it is closed again even when reading
	 * fails.
	 */
	static String record(String name, int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try {
			return new String(rs.getRecord(id));
		} finally {
			rs.closeRecordStore();
		}
	}

	@Test
	public void a_sendSmsStoresTheMessageInTheOutbox() throws Exception {
		Emulator.fire(map, "Send SMS...");
		Form sms = Emulator.await(MsgOutboxForm.class, 5000);
		Emulator.type((TextField) sms.get(1), "meet at Piz La Ila");
		Emulator.type((TextField) sms.get(0), "12345"); // five digits or fewer: nothing is stored
		Emulator.fire(sms, "send");
		// Opening with create set makes a count of 0 readable even though the refused send stored
		// nothing.
		assertEquals(0, RecordStore.openRecordStore("DSLSMsgOutbox", true).getNumRecords());
		Emulator.type((TextField) sms.get(0), "34712345");
		Emulator.fire(sms, "send");
		// A send that is taken returns to the map.
		assertSame(map, Emulator.await(SvgViewer.class, 2000));
		String m = record("DSLSMsgOutbox", 1);
		// The record is session#number#text, padded with spaces, then the day, month and time it
		// was sent.
		assertTrue(m, m.matches("skier7#34712345#meet at Piz La Ila      <time sent: \\d\\d/\\d\\d  \\d\\d:\\d\\d >"));
	}

	@Test
	public void b_readSmsListsTheInboxAndShowsAMessage() throws Exception {
		Emulator.store("DSLSMsgInbox", "4711#skier7#lunch at noon", "4711#skier7#ski school at 2");
		Emulator.fire(map, "Read SMS...");
		MsgInboxList inbox = Emulator.await(MsgInboxList.class, 5000);
		// the last stored first
		assertEquals(Arrays.asList("4711#skier7#ski school at 2", "4711#skier7#lunch at noon"), Arrays.asList(inbox.getString(0), inbox.getString(1)));
		// Row 0 is the message stored last.
		Emulator.select(inbox, 0);
		Emulator.fire(inbox, "show");
		MessageView view = Emulator.await(MessageView.class, 5000);
		assertEquals("4711#skier7#ski school at 2", ((StringItem) view.get(0)).getText());
		Emulator.fire(view, "Back");
		Emulator.fire(Emulator.await(MsgInboxList.class, 2000), "back");
		assertSame(map, Emulator.await(SvgViewer.class, 2000));
	}

	@Test
	public void c_newSkiingDayIsRefusedInDecemberAndBehindTheCheckListsTodaysLifts() throws Exception {
		Calendar c = Calendar.getInstance();
		Emulator.fire(map, "NEW Skiing day");
		// In December the command is refused; in other months the day starts.
		alert(c.get(Calendar.MONTH) == Calendar.DECEMBER ? "Not a valid User" : "Skiing day started", map);
		// Month and day are padded to two digits in the store name below, after LiftData_ and the
		// year.
		int m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
		String lift = "1/Piz La Ila/-/Piz La Ila/1/5", lift2 = "2/Boe/-/Boe/6/9/M0 0L10 10";
		// an empty record between the lifts is skipped, not taken for the end of the store
		Emulator.store("LiftData_" + c.get(Calendar.YEAR) + (m < 10 ? "/0" : "/") + m + (d < 10 ? "/0" : "/") + d, lift, "", lift2);
		// Runs a SkiingDay thread directly and waits up to 5 s for it to end.
		SkiingDay day = new SkiingDay(viewer, null);
		day.start();
		day.join(5000);
		// The list starts with the calibration reference sentence, then both lifts, with no entry
		// for the empty record.
		assertEquals(Arrays.asList(CalibrationStore.referenceGpsSentence, lift, lift2), day.getLiftList());
	}

	/**
	 * The data store list from the latest select(), used by the tests that follow it.
	 */
	static GpsPathList paths;

	/** The n-th KML the Bluetooth peer received (it may still be reading when the script's alert shows). */
	static String received(int n) throws Exception {
		// Waits up to 5 s; if the n-th KML has still not arrived, elementAt throws.
		for (int i = 0; i < 100 && DpdlPeer.received.size() <= n; i++) Thread.sleep(50);
		return (String) DpdlPeer.received.elementAt(n);
	}

	/** Opens My Data Store... and selects the track. */
	static void select(String track) throws Exception {
		Emulator.fire(map, "My Data Store...");
		paths = Emulator.await(GpsPathList.class, 5000);
		for (int i = 0; i < paths.size(); i++) {
			if (paths.getString(i).equals(track)) Emulator.select(paths, i);
		}
		// Fails if no row matched, since the selection then stays where it was.
		assertEquals(track, paths.getString(paths.getSelectedIndex()));
	}

	@Test
	public void d_dataStoreListsTheTracksShowsDetailAndReplaysOne() throws Exception {
		String[] fixes = new String[6];
		for (int i = 0; i < fixes.length; i++) {
			// Six fixes with times 122200 to 122205; latitude minutes grow by 40 and longitude
			// minutes by 30 each step, so fixes[0] gives 46.5544 and 11.8533.
			fixes[i] = "$GPRMC,12220" + i + ".00,A,4633." + (2645 + 40 * i) + ",N,01151." + (1996 + 30 * i) + ",E,12.00,0.00,010407,,,A*5";
		}
		Emulator.store("GpsData_2011/01/15", fixes);
		// The second day holds only the first two fixes, which g_ replays and deletes.
		Emulator.store("GpsData_2011/01/16", fixes[0], fixes[1]);
		select("GpsData_2011/01/15");
		String[] listed = {paths.getString(0), paths.getString(1)};
		// The list's order is not checked, so both names are sorted before comparing.
		Arrays.sort(listed);
		assertEquals(2, paths.size());
		assertEquals(Arrays.asList("GpsData_2011/01/15", "GpsData_2011/01/16"), Arrays.asList(listed));
		Emulator.fire(paths, "Detail...");
		// Detail reports the six records of the selected day.
		alert("# Records: 6", paths);
		Emulator.fire(paths, "Select");
		// The replay ends with this alert and leaves a lastPosGps node on the map.
		alert("finished tracing Path", map);
		assertNotNull(Emulator.node(map, "lastPosGps"));
	}

	@Test
	public void e_dataStoreUploadsTheTrackAsKmlToTheWeb() throws Exception {
		// an empty record, then one more fix: the fix after it is exported too
		Emulator.store("GpsData_2011/01/15", "", "$GPRMC,122210.00,A,4634.0000,N,01152.0000,E,12.00,0.00,010407,,,A*5");
		select("GpsData_2011/01/15");
		Emulator.fire(paths, "Upload 3D to web");
		alert("File uploaded OK", map);
		// The file name comes from the session id skier7.
		assertEquals("DSLS3D_skier7.kml", upload.fileName);
		// The uploaded text is the same as record 1 of the KML store, so the export is written
		// there as well.
		assertEquals(record("DSLStoGoogleEarthFormat.kml", 1), upload.fileText);
		assertTrue(upload.fileText.contains("<name>GpsData_2011/01/15</name>"));
		assertTrue(upload.fileText, upload.fileText.contains("\r\n11.8667,46.5667\r\n"));
	}

	@Test
	public void f_dataStoreTransfersTheKmlAndThe3dTourOverBluetooth() throws Exception {
		select("GpsData_2011/01/15");
		Emulator.fire(paths, "Transfer .kml via BT");
		alert("sent", map);
		// The Bluetooth peer's first file is that same KML record.
		assertEquals(record("DSLStoGoogleEarthFormat.kml", 1), received(0));
		// The first coordinate pair comes from fixes[0], longitude first.
		assertTrue(record("DSLStoGoogleEarthFormat.kml", 1).contains("<coordinates>\r\n11.8533,46.5544\r\n"));
		select("GpsData_2011/01/15");
		Emulator.fire(paths, "Export/Transfer 3D Tour");
		alert("sent", map);
		String tour = received(1);
		assertTrue(tour, tour.contains("<name>GpsData_2011/01/15</name>") && tour.contains("\r\n11.8536,46.5547,null,E,N,22.5\r\n"));
	}

	@Test
	public void g_dataStoreDeletesATrack() throws Exception {
		select("GpsData_2011/01/16");
		Emulator.fire(paths, "Select"); // a replayed track can be deleted after
		alert("finished tracing Path", map);
		select("GpsData_2011/01/16");
		Emulator.fire(paths, "Delete");
		// After this prompt the list holds only the other day, and the store for the 16th no
		// longer exists.
		alert("delete GpsData_2011/01/16 ?", paths);
		assertEquals(1, paths.size());
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("GpsData_2011/01/16"));
		Emulator.fire(paths, "Back");
		assertSame(map, Emulator.await(SvgViewer.class, 2000));
	}

	@Test
	public void h_skiToursShowsThePageAndBackReturnsToTheMap() throws Exception {
		Emulator.fire(map, "Ski Tours...");
		BrowserScreen page = Emulator.await(BrowserScreen.class, 5000);
		// The page is loaded from a resource URL, not over the network.
		assertEquals("resource://DolomitiSuperskiData/SkiTouring/showAllPaths.html", page.url);
		assertEquals("Ski Tours", page.getTitle());
		Emulator.fire(page, "Back");
		assertSame(map, Emulator.await(SvgViewer.class, 2000));
	}

	@Test
	public void i_gatewayMenuOpensAndChiudiReturnsToTheMap() throws Exception {
		Emulator.fire(map, "Connect to Google Gateway...");
		// Closing the gateway menu returns to the map, not to a host screen.
		Emulator.fire(Emulator.await(GatewayMenu.class, 10000), "Chiudi");
		assertSame(map, Emulator.await(SvgViewer.class, 2000));
	}

	@Test
	public void j_helpAndInfoSoftwareShowTheirFormsAndGoBack() throws Exception {
		Emulator.fire(map, "Help");
		Form help = Emulator.await(Form.class, 2000);
		assertEquals("Help", help.getTitle());
		Emulator.fire(help, "Back");
		Emulator.fire(Emulator.await(SvgViewer.class, 2000), "Info Software");
		Form about = Emulator.await(Form.class, 2000);
		Calendar c = Calendar.getInstance();
		String date = c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR);
		// The date is the day, month and year, unpadded, joined by underscores.
		assertEquals(" 1\n\n UserID: DSLS-Navigator3D DEMO\n" + date + "\n\n", ((StringItem) about.get(1)).getText());
		Emulator.fire(about, "Back");
		assertSame(map, Emulator.await(SvgViewer.class, 2000));
	}

	@Test
	public void k_dpdlConsoleShowsVersionAndSamplePacketResultsAndCancelStopsIt() throws Exception {
		Emulator.fire(map, "Dpdl(tm) Console");
		// Polls for up to 10 s for a form titled Dpdl Console, then up to 5 s more until it holds
		// four lines.
		for (int i = 0; i < 200 && !(Emulator.current() instanceof Form && "Dpdl Console".equals(Emulator.current().getTitle())); i++) {
			Thread.sleep(50);
		}
		assertEquals("Dpdl Console", Emulator.current().getTitle());
		Form form = (Form) Emulator.current();
		for (int i = 0; i < 100 && form.size() < 4; i++) {
			Thread.sleep(50);
		}
		// Version, the sample packet swapped in, its result count and the member types it reports.
		String[] lines = {"Dpdl 1.0, engine 11", "examples/sample.dpdl swapped in: 1", "results: 1", "lat int, lon int, name string"};
		for (int i = 0; i < lines.length; i++) {
			assertEquals(lines[i], ((StringItem) form.get(i)).getText());
		}
		Emulator.fire(form, "Cancel");
		// Cancel stops the console's service and says so in an alert.
		assertEquals("Service Stopped", Emulator.await(Alert.class, 2000).getString());
	}

	@Test
	public void z_exitDestroysTheMidlet() throws Exception {
		Emulator.fire(map, "Exit");
		// Waits up to 5 s for the Viewer to stop being current; after exit the launcher takes its
		// place.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == viewer; i++) {
			Thread.sleep(50);
		}
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
