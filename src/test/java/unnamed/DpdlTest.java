/*
 * Tests the Dpdl engine in two parts. The first parses a packet's text and checks its data
 * entries, its single chunk and the class built from it, once with verbose off and once with it
 * on. The second runs TestHost under MicroEmulator with BlueCove's emulated Bluetooth stack. It
 * checks that allocating a client device fails when no peer offers a serial port, and that canvas
 * commands sent through NativeBridge draw in the colour the script sets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/** The Dpdl engine: a packet's text parsed into chunks and classes, Bluetooth client slots, and the script canvas. */
public class DpdlTest {
	@Test
	public void packetWithSourceDataEntriesAndAnUntaggedFieldParses() {
		// Runs the same packet twice, first not verbose and then verbose, with a module name that
		// differs per pass (Track0, then Track1).
		for (int verbose = 0; verbose < 2; verbose++) {
			DpdlEngine engine = new DpdlEngine(verbose == 1, null, new DpdlRuntime());
			engine.loadScript(("::module Track" + verbose + " ::module_SPEC 1 ::model RAM_MODE RAM ::dpdlVersion 1.0\n"
					+ "#defineD Obj src Track\n#defineD Gps\nCHUNK Pos (1); Pos.size = 16; Pos.content { lat , lon }\n"
					+ "Pos.lat TAG(LAT) \"int\" = 4; Pos.lon \"\" = 4;\n"
					+ "import virtual DATA Tag do Dpdl_SELECTION { class Pos { DATA::int using lat; DATA::string const lon; } }").getBytes());
			// The two #defineD lines give three names in this order: Obj, its src value Track,
			// then Gps.
			assertEquals(Arrays.asList("Obj", "Track", "Gps"), engine.chunks.store.names);
			assertEquals(1, engine.chunks.getChunks().length);
			ClassDefinition pos = engine.interfaces.activeChunks()[0];
			assertEquals("int", ((TextNode) pos.memberTable.get("lat")).getType());
			assertEquals("string", pos.classNode.getType());
			int at = 0;
			// Counts the keys that come before "lon" in the member table's enumeration, so at ends
			// as lon's position; if lon were absent, nextElement would throw once the keys run
			// out.
			for (Enumeration e = pos.memberTable.keys(); !e.nextElement().equals("lon"); at++);
			// The first matching index must be lon's position in the member table.
			assertEquals(at, pos.findMatchingIndexes()[0]);
		}
	}

	@Test
	public void aClientThatCannotConnectGetsNoSlot() throws Exception {
		// The emulator stack is chosen, its in-process server started and this thread's stack made
		// the default before any Dpdl code opens a Bluetooth connection.
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		// TestHost supplies the MIDlet whose Display the canvas needs; start returns once it is
		// current.
		Emulator.start(TestHost.class.getName());
		// no peer offers the serial port service
		assertEquals(-1, new Dpdl(true, null).allocateBtDevice(0, 0x9E8B33, 0, 0, 0));

		// the colour a script sets is the one its canvas draws with
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		// TestHost.home is set in startApp, so it is ready once Emulator.start has returned.
		NativeBridge bridge = new NativeBridge(null, Display.getDisplay(m), TestHost.home);
		int[] pixel = new int[1];
		// Every canvas call runs on the event thread, which is where MicroEmulator runs repaints.
		Emulator.onEventThread(() -> {
			call(bridge, DpdlCommands.midpCanvas, 0);
			call(bridge, DpdlCommands.midpGraphicsSetColor, 0, 255, 0, 0);
			// Fills a 10 by 10 rectangle at the origin of canvas 0, so pixel (5, 5) lies inside
			// it.
			call(bridge, DpdlCommands.midpGraphicsFillRect, 0, 0, 0, 10, 10);
			call(bridge, DpdlCommands.midpGraphicsSetCurrent, 0);
		});
		((NativeBridge.CanvasScreen) Emulator.await(NativeBridge.CanvasScreen.class, 2000)).buffer.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		// The mask drops the alpha byte, leaving red 255 with green and blue 0.
		assertEquals(0xff0000, pixel[0] & 0xffffff);
	}

	/**
	 * Wraps the varargs in a Vector, the argument form NativeBridge.invoke takes.
	 */
	static Object call(NativeBridge bridge, String command, Object... args) {
		return bridge.invoke(command, new Vector(Arrays.asList(args)));
	}
}
