// Stand-in for the Bluetooth peer that the Dpdl scripts talk to (examples/KmlExporter.h sends it
// the KML): a device of BlueCove's emulator, run in this JVM, that offers an SPP service and keeps
// every Dpdl message it receives (an int length, then that many bytes of UTF-8 text).
// main starts the emulator, this peer as its second device, then MicroEmulator with the arguments.
package peer;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public final class DpdlPeer implements Runnable {
	public static final Vector received = new Vector();
	private static boolean ready;

	/** Starts BlueCove's emulator with the phone on this (and by default every other) thread, then the peer. */
	public static void start() throws Exception {
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		LocalDevice.getLocalDevice();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		EmulatorTestsHelper.runNewEmulatorStack(new DpdlPeer());
		for (int i = 0; i < 100 && !ready; i++) {
			Thread.sleep(50);
		}
	}

	public void run() {
		try {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			StreamConnectionNotifier service = (StreamConnectionNotifier) Connector
					.open("btspp://localhost:" + new UUID(0x1101) + ";name=DpdlPeer");
			ready = true;
			while (true) {
				StreamConnection c = service.acceptAndOpen();
				DataInputStream in = c.openDataInputStream();
				try {
					while (true) {
						byte[] b = new byte[in.readInt()];
						in.readFully(b);
						String s = new String(b, "UTF-8");
						received.addElement(s);
						System.out.println("Dpdl peer received " + b.length + " bytes:\n" + s);
					}
				} catch (IOException closed) {
					c.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		org.microemu.app.Main.main(args);
	}
}
