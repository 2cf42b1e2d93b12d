package unnamed;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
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
		// what MicroEmulator's MIDlet class loader answers; with the system class loader the MIDlet asks the JVM
		System.setProperty("microedition.locale", "en-US");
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
		type((TextField) form.get(0), session);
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

	/** The commands on the screen, as its soft keys and menu show them. */
	public static Vector commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	public static void fire(Displayable d, String label) throws Exception {
		Vector commands = commands(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (label.equals(c.getLabel())) {
				fire(d, c);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	public static void fire(final Displayable d, final Command c) throws Exception {
		Field f = Displayable.class.getDeclaredField("listener");
		f.setAccessible(true);
		final CommandListener listener = (CommandListener) f.get(d);
		onEventThread(() -> listener.commandAction(c, d));
	}

	/** Types this text into the field, as the user does. */
	public static void type(TextField field, String text) throws Exception {
		onEventThread(() -> field.setString(text));
	}

	/** Moves the list's selection to this row. */
	public static void select(List list, int row) throws Exception {
		onEventThread(() -> list.setSelectedIndex(row, true));
	}

	/** Shows this screen, as the user does by dismissing an alert. */
	public static void show(Displayable d) throws Exception {
		onEventThread(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(d));
	}

	/** A call that a test makes on a screen. */
	public interface Call {
		void run() throws Exception;
	}

	/**
	 * Runs the call on MicroEmulator's event thread, as the phone runs commands, keys and repaints (Display.callSerially),
	 * waits for it and rethrows what it threw: a repaint from another thread can break MicroEmulator's event queue.
	 */
	public static void onEventThread(Call call) throws Exception {
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			try {
				call.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
			done.countDown();
		});
		if (!done.await(60, TimeUnit.SECONDS)) throw new AssertionError("the event thread did not run the call");
		if (thrown[0] instanceof Exception) throw (Exception) thrown[0];
		if (thrown[0] != null) throw (Error) thrown[0];
	}

	/**
	 * Waits until every thread running this class's run() has gone back to sleep after running once more: the pass it
	 * was in when called has ended (a thread asleep at the call runs one whole pass first).
	 */
	public static void awaitPass(Class<? extends Runnable> type) throws InterruptedException {
		ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			boolean runs = false;
			for (StackTraceElement s : e.getValue())
				runs |= s.getClassName().equals(type.getName()) && s.getMethodName().equals("run");
			if (!runs) continue;
			Thread t = e.getKey();
			long before = cpu.getThreadCpuTime(t.getId());
			for (int i = 0; i < 3000 && (cpu.getThreadCpuTime(t.getId()) == before || t.getState() != Thread.State.TIMED_WAITING); i++)
				Thread.sleep(5);
			if (t.getState() != Thread.State.TIMED_WAITING) throw new AssertionError(t + " did not end its pass");
		}
	}
}
