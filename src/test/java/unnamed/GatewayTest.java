/*
 * Drives the map gateway inside TestHost under MicroEmulator, talking to a local HTTP server
 * started by GatewayServer. Setup opens the gateway menu and types the server's URL into the
 * preferences. The tests then run in name order and share url and app, each relying on what the
 * earlier ones left behind. In turn they fetch and cache a tile, search and save a pin, restart
 * and read back preferences, pins and cached tiles, go offline after a failed download, and
 * validate the cache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import gateway.GatewayServer;

/** The map gateway against its stand-in, hosted by a tiny MIDlet; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GatewayTest {
	/**
	 * The server's URL, with the port the system picked for start(0).
	 */
	static String url;
	/**
	 * Replaced by each open(), so from c_ on the tests see the restarted context.
	 */
	static AppContext app;

	/** Opens the gateway from the host's screen, as Viewer does from its map. */
	static void open() throws Exception {
		// Waits up to 5 s for the host's home screen, which after "Chiudi" comes back through the
		// event queue.
		for (int i = 0; i < 50 && (TestHost.home == null || Emulator.current() != TestHost.home); i++) Thread.sleep(100);
		assertSame(TestHost.home, Emulator.current());
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		Emulator.onEventThread(() -> {
			// The context is built and started on the event thread because start puts the gateway
			// menu on screen.
			app = new AppContext(Display.getDisplay(m), m);
			app.start();
		});
		Emulator.await(GatewayMenu.class, 10000);
	}

	/** Waits until the tile at the map's centre has its image. */
	static void awaitCentreTile(MapCanvas map) throws Exception {
		// Here + binds tighter than >>, so each coordinate is shifted by 8 + zoom: with centerX 1
		// << 24 and zoom 2, x is 1 << 14.
		TileKey key = new TileKey(map.centerX >> 8 + map.zoom, map.centerY >> 8 + map.zoom, map.zoom);
		// Polls the tile cache for up to 10 s; the error log goes into the failure message.
		for (int i = 0; i < 100; i++) {
			MapTile tile = app.tileCache.getTile(key);
			if (tile != null && tile.image != null) return;
			Thread.sleep(100);
		}
		throw new AssertionError("tile " + key + " not shown; " + app.errorLog);
	}

	@BeforeClass
	public static void typeGatewayUrl() throws Exception {
		HttpServer server = GatewayServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/dslslive.php";
		Emulator.start(TestHost.class.getName());
		open();
		// Fired on the gateway menu that open() left on screen.
		Emulator.fire("Preferenze");
		PreferencesForm prefs = Emulator.await(PreferencesForm.class, 5000);
		// Field 0 holds the gateway URL; c_ reads it back from the same field.
		Emulator.type((TextField) prefs.get(0), url);
		Emulator.fire(prefs, "OK");
		Emulator.await(GatewayMenu.class, 5000);
	}

	@Test
	public void a_mapTileIsFetchedDecodedAndCached() throws Exception {
		Emulator.fire("Mostra Mappa");
		awaitCentreTile(Emulator.await(MapCanvas.class, 5000));
		Emulator.fire(app.mainScreen, "Info Memoria");
		String status = Emulator.await(Alert.class, 5000).getString();
		// The status must report a non-zero tile count in RMS, so the fetched tile was also
		// written to the RMS cache.
		assertTrue(status, status.matches("(?s).*Used RMS: \\d+KB as [1-9]\\d* tiles.*"));
	}

	@Test
	public void b_searchFillsResultsAndSavesAPin() throws Exception {
		Emulator.fire(app.mainScreen, "Cerca");
		SearchResultsScreen results = Emulator.await(SearchResultsScreen.class, 5000);
		Emulator.fire(results, "Cerca...");
		DialogForm dialog = Emulator.await(DialogForm.class, 5000);
		Emulator.type((TextField) dialog.get(0), "Corvara");
		Emulator.fire(dialog, "OK");
		// the search runs on the worker queue and ends with a callSerially that sets the results screen
		final CountDownLatch done = new CountDownLatch(1);
		// The job is queued behind the search, so this assumes the worker runs jobs in the order
		// they are added. The two nested callSerially hops make the latch count down only after
		// the search's own callSerially has run.
		app.worker.addJob(() -> app.display.callSerially(() -> app.display.callSerially(done::countDown)));
		done.await(10, TimeUnit.SECONDS);
		assertEquals("Corvara 1", results.getString(0));
		Emulator.select(results, 0);
		Emulator.fire(results, "Salva come Map Pin");
		assertEquals(2, results.size());
		Emulator.fire(app.mainScreen, "Map Pin");
		assertEquals("Corvara 1", app.pinScreen.getString(0));
	}

	@Test
	public void c_restartReadsBackPreferencesPinsAndTiles() throws Exception {
		// Closing drops the context; the new one built by open() must read preferences and pins
		// back from RMS.
		Emulator.fire(app.mainScreen, "Chiudi");
		open();
		assertEquals(url, ((TextField) app.preferencesScreen.get(0)).getString());
		assertEquals("Corvara 1", app.pinScreen.getString(0));
		app.online = false; // tiles come from the RMS cache only
		Emulator.fire("Mostra Mappa");
		awaitCentreTile(Emulator.await(MapCanvas.class, 5000));
	}

	@Test
	public void d_failedDownloadGoesOfflineUntilOnline() throws Exception {
		MapCanvas map = app.mapCanvas;
		app.online = true;
		// Nothing listens on port 1, so every download through this URL fails.
		app.preferences.put("gatewayURL", "http://127.0.0.1:1/none");
		// Centres the map at (1 << 24, 1 << 24), so tiles there are requested through the failing
		// URL.
		Emulator.onEventThread(() -> map.centerOn(1 << 24, 1 << 24));
		// Waits up to 10 s for the failure to clear online.
		for (int i = 0; i < 100 && app.online; i++) Thread.sleep(100);
		assertFalse(app.online);
		Emulator.await(Alert.class, 5000);
		Emulator.show(map); // the user dismisses the error alert
		app.preferences.put("gatewayURL", url);
		// "Online" with the good URL restored must load the centre tile at the new position.
		Emulator.fire(map, "Online");
		awaitCentreTile(map);
	}

	@Test
	public void e_validateFindsEveryCachedTileAndRecord() throws Exception {
		Emulator.fire(app.mainScreen, "Valida Memoria");
		// Polls for up to 10 s by the title that the validation's report screen gets.
		for (int i = 0; i < 100 && !"Validate complete".equals(Emulator.current().getTitle()); i++) Thread.sleep(100);
		String report = ((StringItem) ((DialogForm) Emulator.current()).get(0)).getText();
		assertEquals("Memory cache:\nFound 0 dangling references.\nRMS cache:\nFound 0 invalid records.", report);
	}
}
