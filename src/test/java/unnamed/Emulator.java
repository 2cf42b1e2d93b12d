package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import com.tinyline.svg.SVGNode;
import com.tinyline.tiny2d.TinyString;

import dsls.Viewer;

/** Test helper: runs a MIDlet in MicroEmulator's Headless mode in this JVM and drives its screens. */
public final class Emulator {
	private Emulator() {
	}

	/** Starts the MIDlet class (memory RMS; more options, e.g. "--propertiesjad", "x.jad", before it) and waits until it is current. */
	public static MIDlet start(final String midletClass, String... options) throws Exception {
		System.setProperty("java.awt.headless", "true");
		final java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList("--rms", "memory", "--appclassloader", "system"));
		args.addAll(java.util.Arrays.asList(options));
		args.add(midletClass);
		Thread t = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(args.toArray(new String[0]));
			}
		};
		t.setDaemon(true);
		t.start();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m != null && m.getClass().getName().equals(midletClass)) {
				// startApp's first screen, if it sets one, arrives through the event queue. current() waits for the
				// MIDlet's own Display: Display.getDisplay beside the MIDlet's first call could make a second one.
				for (int i = 0; i < 100 && (MIDletBridge.getMIDletAccess(m).getDisplayAccess() == null || current() == null); i++)
					Thread.sleep(50);
				return m;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException(midletClass + " did not start");
	}

	/** Starts dsls.Viewer (options as for start), enters this session id and waits for the map. */
	public static Viewer startViewer(String session, String... options) throws Exception {
		Viewer v = (Viewer) start("dsls.Viewer", options);
		SessionForm form = await(SessionForm.class, 30000);
		((TextField) form.get(0)).setString(session);
		fire(form, "Enter");
		await(SvgViewer.class, 5000);
		return v;
	}

	/** The node of the map's document with this id, or null. */
	public static SVGNode node(SvgViewer map, String id) {
		return SVGNode.getNodeById(map.raster.getSVGDocument().root, new TinyString(id.toCharArray()));
	}

	/** Adds these records to the RMS store (created if missing). */
	public static void store(String name, String... records) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		for (String r : records) {
			byte[] b = r.getBytes();
			rs.addRecord(b, 0, b.length);
		}
		rs.closeRecordStore();
	}

	public static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits until the current screen is of the given class, and returns it. */
	public static <T> T await(Class<T> type, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (type.isInstance(d)) return type.cast(d);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " on screen, but " + current());
	}

	/** Fires the command with this label on the current screen through its listener. */
	public static void fire(String label) throws Exception {
		fire(current(), label);
	}

	public static void fire(Displayable d, String label) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (label.equals(c.getLabel())) {
				fire(d, c);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	public static void fire(Displayable d, Command c) throws Exception {
		Field f = Displayable.class.getDeclaredField("listener");
		f.setAccessible(true);
		((CommandListener) f.get(d)).commandAction(c, d);
	}
}
