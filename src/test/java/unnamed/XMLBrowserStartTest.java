/*
 * Starts the XML browser midlet in the emulator and checks its first screen: the root list's
 * title, its three entries in order, and the labels of its first two soft-key commands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;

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
		// the soft keys in Russian, the default language (locale.ru)
		Vector commands = Emulator.commands(root);
		// Only the first two commands are compared, so any further ones in the vector go
		// unchecked.
		assertEquals(Arrays.asList("Поиск", "Выход"), Arrays.asList(((Command) commands.elementAt(0)).getLabel(), ((Command) commands.elementAt(1)).getLabel()));
	}
}
