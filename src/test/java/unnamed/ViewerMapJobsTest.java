package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.node;

import com.tinyline.svg.SVGLineElem;
import com.tinyline.svg.SVGNode;
import com.tinyline.svg.SVGRect;
import com.tinyline.svg.SVGRectElem;
import com.tinyline.svg.SVGSVGElem;
import com.tinyline.svg.SVGTextElem;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyUtil;

import dsls.Viewer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** dsls.Viewer's map-canvas jobs, fired from the map's menu on RMS stores of NMEA records the test writes. */
public class ViewerMapJobsTest {
	static Viewer v;
	static SvgViewer map;
	static Display display;

	@BeforeClass
	public static void startViewer() throws Exception {
		v = Emulator.startViewer("");
		map = v.mapCanvas;
		display = Display.getDisplay(v);
		Emulator.store("dsls_altabadia_lifts", fixes(1, 10));
		Emulator.store("dsls_altabadia_slopes", fixes(21, 4));
		Emulator.store("dsls_gps_path", fixes(41, 12));
	}

	/** n fixes from fix k on; fix k is k tenths of a minute north and east of the calibration reference (fix 0). */
	static String[] fixes(int k, int n) {
		String[] rmc = new String[n];
		for (int i = 0; i < n; i++, k++)
			rmc[i] = String.format(Locale.ROOT, "$GPRMC,%d.00,A,46%07.4f,N,011%07.4f,E,5.00,45.00,010407,,,A*00", 122200 + k,
					33.2645 + .1 * k, 51.1996 + .1 * k);
		return rmc;
	}

	/** Where fix k lands on the map (calibration: origin 381,158; latitude x 2048 to the right, longitude x 4096 up). */
	static void assertAt(int k, int x, int y) {
		assertEquals(381 + k * 2048 / 600.0, x, 1);
		assertEquals(158 - k * 4096 / 600.0, y, 1);
	}

	static void fire(String label) throws Exception {
		Emulator.fire(map, label);
	}

	/** The text of the next alert; the user dismisses it (the map comes back). */
	static String alert() throws Exception {
		String s = Emulator.await(Alert.class, 10000).getString();
		Emulator.show(map);
		Emulator.await(SvgViewer.class, 5000);
		return s;
	}

	/** Fires a store trace and waits for its end (the tracer's thread ends a second after the alert). */
	static void trace(String label) throws Exception {
		fire(label);
		assertEquals("finished tracing Path", alert());
		Field thread = GpsTracer.class.getDeclaredField("thread");
		thread.setAccessible(true);
		((Thread) thread.get(v.gpsTracer)).join(10000);
	}

	static void key(int action) throws Exception {
		Emulator.onEventThread(() -> map.keyPressed(map.getKeyCode(action)));
	}

	/** The lines that drawPath added to the map (no id), as x1, y1, x2, y2 in map units. */
	static java.util.List<Integer> strokes() {
		java.util.List<Integer> xy = new java.util.ArrayList<Integer>();
		SVGNode anchor = node(map, "accesspoint");
		for (int i = 0; i < anchor.parent.children.count; i++)
			if (anchor.parent.children.data[i] instanceof SVGLineElem && ((SVGNode) anchor.parent.children.data[i]).id == null) {
				SVGLineElem l = (SVGLineElem) anchor.parent.children.data[i];
				xy.addAll(Arrays.asList(l.x1 >> 8, l.y1 >> 8, l.x2 >> 8, l.y2 >> 8));
			}
		return xy;
	}

	static SvgViewer awaitMap(String url) throws Exception {
		for (int i = 0; i < 100 && !url.equals(map.url); i++)
			Thread.sleep(50);
		assertEquals(url, map.url);
		return Emulator.await(SvgViewer.class, 5000);
	}

	@Test
	public void moveZoomRefreshAndResetChangeTheCamera() throws Exception {
		SVGRect view = map.raster.view, orig = map.raster.origview, before = new SVGRect(view);
		int step = TinyUtil.div(24 << 8, ((SVGSVGElem) map.raster.getSVGDocument().root).getCurrentScale());
		fire("Move");
		key(Canvas.RIGHT);
		key(Canvas.UP);
		assertEquals(before.x + step, view.x);
		assertEquals(before.y - step, view.y);
		assertEquals(before.width, view.width);
		before = new SVGRect(view);
		fire("Zoom");
		key(Canvas.UP);
		assertEquals(before.width - 2000, view.width);
		assertEquals(before.x + 1000, view.x);
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		assertEquals(before.height + 2000, view.height);
		assertEquals(before.y - 1000, view.y);
		fire("Refresh Map"); // the whole map, then 9 steps in
		assertEquals(orig.x + 4500, map.raster.view.x);
		assertEquals(orig.width - 9000, map.raster.view.width);
		map.setLocked(true); // GPS recording: the camera stays
		fire("Move");
		assertEquals("Stop GPS First", alert());
		assertEquals(3, map.mode);
		fire("Reset Map");
		assertEquals("Stop GPS first", alert());
		map.setLocked(false);
		fire("Show Region");
		awaitMap("/svg/SellarondaGps.svg");
		fire("Move");
		key(Canvas.LEFT);
		fire("Reset Map"); // the default map again, as Refresh leaves it
		awaitMap("/svg/AltaBadiaGps.svg");
		assertEquals(orig.y + 4500, map.raster.view.y);
		assertEquals(orig.height - 9000, map.raster.view.height);
		assertEquals(3, map.mode);
	}

	@Test
	public void linkRegionAndFrames() throws Exception {
		fire("Show Region");
		awaitMap("/svg/SellarondaGps.svg");
		fire("Link"); // a tap follows the link under it
		SVGNode link = node(map, "link");
		int cx = (link.getDevBounds(map.raster).xmin + link.getDevBounds(map.raster).xmax) / 2;
		int cy = (link.getDevBounds(map.raster).ymin + link.getDevBounds(map.raster).ymax) / 2;
		Emulator.onEventThread(() -> {
			map.pointerPressed(cx, cy);
			map.pointerReleased(cx, cy);
		});
		awaitMap("/svg/AltaBadiaGps.svg");
		for (int i = 0; i < 7; i++)
			fire("Next Frame");
		awaitMap("/svg/AltaBadia5.svg"); // the last frame
		assertEquals(0, map.mode);
		for (int i = 0; i < 7; i++)
			fire("Prev Frame");
		awaitMap("/svg/AltaBadia1.svg");
		fire("Reset Map");
	}

	@Test
	public void liftsSlopesAndReplayDrawTheirStores() throws Exception {
		// every second record, in the order they were written: the end mark is at the last
		trace("Lifts");
		SVGRectElem end = (SVGRectElem) node(map, "lastPosGps");
		assertAt(10, end.x >> 8, end.y >> 8);
		trace("Slopes"); // a store smaller than the one traced before is drawn too
		end = (SVGRectElem) node(map, "lastPosGps");
		assertAt(24, end.x >> 8, end.y >> 8);
		trace("Replay Saved GPS path"); // every sixth record
		end = (SVGRectElem) node(map, "lastPosGps");
		assertAt(52, end.x >> 8, end.y >> 8);
		assertNotNull(node(map, "RedDot"));
	}

	@Test
	public void navigatorListPageAndItemOnTheMap() throws Exception {
		fire("Lifts/Slopes...");
		List root = Emulator.await(List.class, 5000);
		assertEquals("Alta Badia", root.getTitle());
		assertEquals("Lifts", root.getString(0));
		Emulator.select(root, 3);
		Emulator.fire(root, List.SELECT_COMMAND);
		PageForm page = Emulator.await(PageForm.class, 5000);
		assertEquals("December to April", ((StringItem) page.get(0)).getText());
		Emulator.fire(page, "Back");
		assertSame(root, Emulator.await(ElementListScreen.class, 5000));
		Emulator.select(root, 0);
		Emulator.fire(root, List.SELECT_COMMAND);
		for (int i = 0; i < 100 && Emulator.current() == root; i++)
			Thread.sleep(50);
		List lifts = (List) Emulator.current();
		assertEquals("Col Alt", lifts.getString(0));
		Emulator.fire(lifts, List.SELECT_COMMAND); // records 1..9 of the lift store: first, last, middle
		Emulator.await(SvgViewer.class, 5000);
		for (int i = 0; i < 100 && node(map, "Col Alt4") == null; i++)
			Thread.sleep(50);
		SVGLineElem line = (SVGLineElem) node(map, "Col Alt3");
		assertAt(9, line.x1 >> 8, line.y1 >> 8);
		assertAt(1, line.x2 >> 8, line.y2 >> 8);
	}

	@Test
	public void navigatorQuitWithoutAPreviousScreenReturnsToTheMap() throws Exception {
		ScreenController[] nav = new ScreenController[1];
		Emulator.onEventThread(() -> nav[0] = new ScreenController(v, "/DolomitiSuperskiData/Navigator.xml"));
		Element top = nav[0].loadDocument("/DolomitiSuperskiData/Navigator.xml").getRoot();
		Emulator.onEventThread(() -> new PageForm((Element) top.children.elementAt(3), nav[0], null));
		Emulator.fire(Emulator.await(PageForm.class, 5000), "Quit");
		assertSame(map, Emulator.await(SvgViewer.class, 5000));
		Emulator.onEventThread(() -> new ElementListScreen(top, nav[0], null));
		Emulator.fire(Emulator.await(ElementListScreen.class, 5000), "Quit");
		assertSame(map, Emulator.await(SvgViewer.class, 5000));
	}

	@Test
	public void searchIsRefusedThenFindDrawsTheMatchingWaypoints() throws Exception {
		fire("Search...");
		assertEquals("Not a valid User", alert());
		trace("Replay Saved GPS path"); // waypoint labels sit by the red dot of a trace
		// behind the check, as the command does (the Bluetooth scan left out)
		DeviceScanner scanner = new DeviceScanner(v, display);
		scanner.viewer = v;
		scanner.scanMode = DeviceScanner.SCAN_MODE;
		scanner.addWaypoint(new Waypoint("hut", Decimal.parse("11.8550"), Decimal.parse("46.5560")));
		scanner.addWaypoint(new Waypoint("bar", Decimal.parse("11.8560"), Decimal.parse("46.5570")));
		SearchForm form = new SearchForm(v, scanner);
		form.fillTypeGroup();
		Emulator.show(form);
		Emulator.type((TextField) form.get(1), "Hu");
		Emulator.fire(form, "Find"); // type "OR select"
		Emulator.await(SvgViewer.class, 5000);
		assertEquals("hut", new String(((SVGTextElem) node(map, "waypoint0hut")).str.data));
		assertNull(node(map, "waypoint1bar"));
	}

	@Test
	public void liftsTakenShowALiftAndTraceTheDay() throws Exception {
		fire("Show Lifts taken");
		List empty = Emulator.await(LiftLogScreen.class, 5000);
		assertEquals("no data available, start a NEW Skiing Day first", empty.getString(0));
		Emulator.fire(empty, "back");
		Calendar c = Calendar.getInstance();
		Emulator.store(String.format("LiftData_%d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
				"L1/Col Alt/-/chairlift/1/9/M 10 20 L 30 40", "L2/Boe/-/gondola/2/6/M 120 80 L 160 40 L 200 45");
		v.skiingDay = new SkiingDay(v, display); // what NEW Skiing day starts, behind its check
		v.skiingDay.start();
		v.skiingDay.join();
		fire("Show Lifts taken");
		LiftLogScreen log = Emulator.await(LiftLogScreen.class, 5000);
		assertEquals(2, log.size()); // the last stored first
		assertEquals("L1/Col Alt/-/chairlift/1/9/M 10 20 L 30 40", log.getString(1));
		Emulator.fire(log, "show lift"); // L2: records 2..6 of the lift store, and its strokes
		Emulator.await(SvgViewer.class, 5000);
		assertAt(6, ((SVGLineElem) node(map, "L23")).x1 >> 8, ((SVGLineElem) node(map, "L23")).y1 >> 8);
		assertEquals(Arrays.asList(120, 80, 160, 40, 160, 40, 200, 45), strokes());
		Emulator.select(log, 1);
		Emulator.fire(log, "show lift"); // L1 and its strokes replace L2 and its
		SVGLineElem line = (SVGLineElem) node(map, "L13");
		assertAt(9, line.x1 >> 8, line.y1 >> 8);
		assertAt(1, line.x2 >> 8, line.y2 >> 8);
		assertNull(node(map, "L23"));
		assertEquals(Arrays.asList(10, 20, 30, 40), strokes());
		Emulator.fire(log, "trace path"); // today's lifts in turn, each replacing the last
		for (int i = 0; i < 100 && LiftLogScreen.getLiftCount() < 2; i++)
			Thread.sleep(50);
		assertNotNull(node(map, "L23"));
		assertNull(node(map, "L13"));
		assertEquals(Arrays.asList(120, 80, 160, 40, 160, 40, 200, 45), strokes());
	}

	@Test
	public void calibrationIsSavedAndTrackingReinitialised() throws Exception {
		for (String rotation : new String[] {"90", "125"}) { // the second save overwrites the six records
			fire("Calibrate Map");
			CalibrationForm form = Emulator.await(CalibrationForm.class, 5000);
			Emulator.type((TextField) form.get(5), rotation);
			Emulator.fire(form, "Save");
			Emulator.await(SvgViewer.class, 5000);
			RecordStore rs = RecordStore.openRecordStore("dsls_Calib", false);
			assertEquals(6, rs.getNumRecords());
			assertEquals(rotation, new String(rs.getRecord(6)));
			assertEquals(CalibrationStore.referenceGpsSentence, new String(rs.getRecord(1)));
			rs.closeRecordStore();
			assertEquals(Integer.parseInt(rotation), v.gpsTracer.rotateAngle);
		}
	}

	@Test
	public void crosshairStaysOnTheScreen() throws Exception {
		Crosshair c = map.crosshair;
		key(Canvas.GAME_A); // up, on every repaint
		Emulator.onEventThread(() -> {
			c.centerY = 4;
			for (int i = 0; i < 5; i++) c.update();
		});
		assertTrue(c.centerY + "", c.centerY >= 0);
		key(Canvas.GAME_B); // right
		Emulator.onEventThread(() -> {
			c.centerX = map.getWidth() - 4;
			for (int i = 0; i < 5; i++) c.update();
			c.movingRight = false;
		});
		assertTrue(c.centerX + "", c.centerX <= map.getWidth());
	}

	@Test
	public void animationTimeLeavesOutEveryPause() throws Exception {
		SmilEventHandler h = new SmilEventHandler(map);
		Method elapsed = SmilEventHandler.class.getDeclaredMethod("elapsedTicks");
		elapsed.setAccessible(true);
		int start = (Integer) elapsed.invoke(h);
		for (int i = 0; i < 2; i++) { // message 14 pauses, then resumes
			h.handleEvent(new Message(14, null));
			Thread.sleep(400);
			h.handleEvent(new Message(14, null));
		}
		assertEquals(0, (Integer) elapsed.invoke(h) - start, 25); // ticks of 4 ms
	}

	@Test
	public void jpegImagesOfTheMapLoad() throws Exception {
		assertNotNull(map.createTinyBitmap(new TinyString("/images/photo.jpg".toCharArray())));
	}
}
