package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import peer.DpdlPeer;

public class KmlTransferTest {
	@Test
	public void scriptSendsTheStoredKmlWholeToTheBluetoothPeer() throws Exception {
		DpdlPeer.start();
		Emulator.start("unnamed.TestHost");
		StringBuffer kml = new StringBuffer("<?xml version=\"1.0\"?><kml><Document><Placemark><LineString><coordinates>");
		for (int i = 0; i < 500; i++) {
			kml.append("11.8" + i + ",46.5" + i + ",1550 ");
		}
		kml.append("</coordinates></LineString></Placemark></Document></kml>");
		RecordStore rs = RecordStore.openRecordStore("DSLStoGoogleEarthFormat.kml", true);
		rs.addRecord(kml.toString().getBytes(), 0, kml.length());
		rs.closeRecordStore();
		new Dpdl(true, null).initThread(2, "examples/KmlExporter.h", Dpdl.STEP_LEVEL, 10000);
		for (int i = 0; i < 200 && DpdlPeer.received.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(kml.toString(), DpdlPeer.received.elementAt(0));
	}
}
