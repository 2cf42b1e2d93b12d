/*
 * Launches dsls.Viewer from nothing, checks that the session form comes first, presses Enter and
 * expects the Alta Badia map with its accesspoint node.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ViewerStartTest {
	@Test
	public void sessionFormThenTheMap() throws Exception {
		Emulator.start("dsls.Viewer");
		assertEquals("Choose your SessionID", Emulator.await(SessionForm.class, 30000).getTitle());
		Emulator.fire("Enter");
		SvgViewer map = Emulator.await(SvgViewer.class, 5000);
		assertEquals("/svg/AltaBadiaGps.svg", map.url);
		assertNotNull(Emulator.node(map, "accesspoint"));
	}
}
