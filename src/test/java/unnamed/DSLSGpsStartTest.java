/*
 * Launches the tracker MIDlet, waits up to ten seconds for its first List, and checks the title
 * and that it holds exactly these eight rows in this order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class DSLSGpsStartTest {
	@Test
	public void showsTheTrackerMenu() throws Exception {
		Emulator.start("see.dslsgps.tracker.view.DSLSGps");
		List menu = Emulator.await(List.class, 10000);
		assertEquals("DSLSGps", menu.getTitle());
		String[] items = {"Find GPS", "Start/Stop recording", "Recording", "Waypoints", "Add waypoint", "Settings", "About", "Exit"};
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], menu.getString(i));
	}
}
