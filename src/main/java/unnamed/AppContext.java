package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The map gateway ("DSLS Live Viewer"): a tile map with pins and place search, whose tiles and
 * search results come from one HTTP server, the gateway (preference gatewayURL). start() builds
 * its parts on a thread of its own; exit() saves the tile index and returns to the screen it was
 * opened from.
 */
public final class AppContext extends Thread {
	public final Display display;
	public final MIDlet midlet;
	private final Displayable returnScreen;
	public final PreferencesStore preferences;
	public final BufferPool buffers;
	public TileCache tileCache;
	public TileLoader tileLoader;
	public AsyncJobQueue downloadQueue, decodeQueue, worker;
	public PinStore pinStore;
	public MapCanvas mapCanvas;
	public MapPinListScreen pinScreen;
	public SearchResultsScreen searchScreen;
	public PreferencesForm preferencesScreen;
	public GatewayMenu mainScreen;
	public boolean online = true, searchPerformed;
	public final Vector errorLog = new Vector();

	public AppContext(Display display, MIDlet midlet) {
		this.display = display;
		this.midlet = midlet;
		returnScreen = display.getCurrent();
		preferences = new PreferencesStore(this);
		buffers = new BufferPool();
	}

	/** Builds the parts in the order their constructors need. */
	public void run() {
		preferences.load();
		tileCache = new TileCache(this);
		tileCache.openRms();
		downloadQueue = new AsyncJobQueue(preferences.getInt("downloadThreads", 1));
		decodeQueue = new AsyncJobQueue(1);
		worker = new AsyncJobQueue(1);
		pinStore = new PinStore(this);
		mapCanvas = new MapCanvas(this);
		tileLoader = new TileLoader(this);
		pinScreen = new MapPinListScreen(this);
		searchScreen = new SearchResultsScreen(this);
		preferencesScreen = new PreferencesForm(this);
		mainScreen = new GatewayMenu(this);
		display.setCurrent(mainScreen);
	}

	/** HTTP GET of gatewayURL?cmd=...&auth=...params; the reply body goes into buf, its length is returned. */
	public int fetch(String cmd, String params, byte[] buf, String tag) throws Exception {
		HttpConnection c = (HttpConnection) Connector.open(preferences.get("gatewayURL", "http://203.0.113.41/cgi-bin/dslslive.php")
				+ "?cmd=" + cmd + "&auth=" + ByteUtil.urlEncode(preferences.get("gatewayAuth", "")) + params);
		try {
			if (c.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException("bad " + tag + " reply: HTTP " + c.getResponseCode());
			InputStream in = c.openInputStream();
			int len = 0, n;
			while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) len += n;
			if (in.read() != -1) throw new IOException(tag + " reply larger than " + buf.length + " bytes");
			in.close();
			return len;
		} finally {
			c.close();
		}
	}

	public void logError(String message, Exception e) {
		errorLog.addElement(message + " " + e);
		System.out.println(message + " " + e);
	}

	public void showError(String message, Exception e) {
		logError(message, e);
		showAlert(new Alert("Error", message + "\n" + e, null, AlertType.ERROR));
	}

	public void showMessage(String title, String text) {
		showAlert(new Alert(title, text, null, AlertType.INFO));
	}

	public void showAlert(Alert alert) {
		display.setCurrent(alert);
	}

	/** Saves the tile index (closeRms) and returns to the screen the gateway was opened from. */
	public void exit() {
		tileCache.closeRms();
		display.setCurrent(returnScreen);
	}
}
