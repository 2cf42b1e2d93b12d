package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLBrowserStartTest {
	@Test
	public void showsTheRootListOfDataInfo() throws Exception {
		Emulator.start("dpdl.dpdlUI.xmlBrowser.XMLBrowser");
		ElementListScreen root = Emulator.await(ElementListScreen.class, 10000);
		assertEquals("Dolomiti Superski", root.getTitle());
		assertEquals(3, root.size());
		assertEquals("Alta Badia", root.getString(0));
		assertEquals("Val Gardena", root.getString(1));
		assertEquals("Contacts", root.getString(2));
	}
}
