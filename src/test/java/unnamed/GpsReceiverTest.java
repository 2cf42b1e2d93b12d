/*
 * Writes three NMEA lines to a temporary file, the middle one empty, and serves them with
 * GpsReceiverStandIn. It then checks that GpsReceiver still delivers the fix from the line after
 * the empty one.
 */
package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import gps.GpsReceiverStandIn;

public class GpsReceiverTest {
	/**
	 * The 30 s timeout fails the test if the fix after the empty line never arrives.
	 */
	@Test(timeout = 30000)
	public void anEmptyLineFromTheReceiverIsSkipped() throws Exception {
		File nmea = File.createTempFile("blank", ".nmea");
		nmea.deleteOnExit();
		Files.write(nmea.toPath(), Arrays.asList("$GPRMC,122159.00,A,4633.2645,N,01151.1996,E,5.00,45.00,010407,,,A*60", "",
				"$GPRMC,122200.00,A,4633.2657,N,01151.2011,E,6.00,45.00,010407,,,A*6A"));
		GpsReceiverStandIn.start(nmea.getPath());
		GpsReceiver receiver = new GpsReceiver(new NameValue("0B1000000001", "Holux-GPS"));
		receiver.connect();
		// the sentence after the empty line arrives
		while (receiver.getLastFix() == null || !receiver.getLastFix().sentence.startsWith("$GPRMC,122200")) Thread.sleep(100);
		receiver.disconnect();
	}
}
