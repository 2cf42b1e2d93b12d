/*
 * Stand-in for the Bluetooth GPS receiver that GpsReceiver reads over btspp://<address>:1: an emulated
 * BlueCove device (bluecove-emu, bluecove.stack=emulator), discoverable, with an SPP service on RFCOMM
 * channel 1 that replays the NMEA lines of a file, each ended by "\r\n", in a loop (two lines a second).
 * Its friendly name comes from bluecove.emulator.properties (0B1000000001.deviceName).
 */
package gps;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public final class GpsReceiverStandIn implements Runnable {
	private final List<String> lines;

	public GpsReceiverStandIn(String file) throws IOException {
		lines = Files.readAllLines(Paths.get(file), StandardCharsets.US_ASCII);
	}

	/**
	 * Starts BlueCove's in-process emulator; the calling thread becomes the phone (0B1000000000), whose
	 * stack later threads (the MIDlet's) use; the GPS runs as the second device (0B1000000001).
	 */
	public static void start(String file) throws Exception {
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		LocalDevice.getLocalDevice();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		EmulatorTestsHelper.runNewEmulatorStack(new GpsReceiverStandIn(file));
	}

	public void run() {
		try {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			StreamConnectionNotifier service = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
			while (true) {
				StreamConnection link = service.acceptAndOpen();
				try (OutputStream out = link.openOutputStream()) {
					for (int i = 0;; i = (i + 1) % lines.size()) {
						out.write((lines.get(i) + "\r\n").getBytes(StandardCharsets.US_ASCII));
						out.flush();
						Thread.sleep(500);
					}
				} catch (IOException e) {
					link.close(); // the phone closed the link: wait for the next one
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Arguments: the NMEA file, then MicroEmulator's (e.g. the MIDlet class). */
	public static void main(String[] args) throws Exception {
		start(args[0]);
		org.microemu.app.Main.main(Arrays.copyOfRange(args, 1, args.length));
	}
}
