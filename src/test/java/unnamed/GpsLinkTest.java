package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import gps.GpsReceiverStandIn;

/** The GPS receiver stand-in in BlueCove's emulator; this JVM is the phone. */
public class GpsLinkTest {
	@BeforeClass
	public static void startGps() throws Exception {
		GpsReceiverStandIn.start("stubs/gps/alta-badia.nmea");
	}

	@Test(timeout = 30000)
	public void gpsReceiverYieldsTheFilesFixesInALoop() throws Exception {
		GpsReceiver receiver = new GpsReceiver(new NameValue("0B1000000001", "Holux-GPS"));
		receiver.connect();
		String times = "";
		Place fix = null;
		while (fix == null || !fix.label.equals("1550.0")) {
			Thread.sleep(50);
			fix = receiver.getLastFix();
			if (fix != null && times.indexOf(" " + fix.time) < 0)
				times += " " + fix.time;
		}
		// the first line after connect is lost (GpsReceiver drops its '$'); the loop brings it again
		assertEquals(" 122200 122201 122202 122203 122159", times);
	}
}
