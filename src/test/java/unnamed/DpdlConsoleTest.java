package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class DpdlConsoleTest {
	@Test
	public void consoleShowsVersionAndSamplePacketResultsAndCancelStopsIt() throws Exception {
		Dpdl dpdl = new Dpdl(true, Display.getDisplay(Emulator.start("unnamed.TestHost")));
		assertEquals(1, dpdl.initThread(2, "examples/DpdlConsole_client.h", Dpdl.MIN_LEVEL, 4000));
		for (int i = 0; i < 200 && Emulator.current() == TestHost.home; i++) {
			Thread.sleep(50);
		}
		Form form = Emulator.await(Form.class, 10000);
		for (int i = 0; i < 100 && form.size() < 4; i++) {
			Thread.sleep(50);
		}
		assertEquals("Dpdl Console", form.getTitle());
		String[] lines = {"Dpdl 1.0, engine 11", "examples/sample.dpdl swapped in: 1", "results: 1", "lat int, lon int, name string"};
		for (int i = 0; i < lines.length; i++) {
			assertEquals(lines[i], ((StringItem) form.get(i)).getText());
		}
		Emulator.fire(form, "Cancel");
		assertEquals("Service Stopped", Emulator.await(Alert.class, 2000).getString());
	}
}
