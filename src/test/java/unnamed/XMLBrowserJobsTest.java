/*
 * Launches the XMLBrowser midlet once for the class and runs the tests in name order, so the quit
 * test ends the midlet last. Every test starts from the root list kept in a static field. The
 * helpers open, next and search fire a command, wait for the current screen to change, and then
 * await a screen of the expected type. Most tests walk back with Back so that the root list is
 * current again for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** XMLBrowser over data_info.xml (ru mode, CyrillicReader): pages, View Detail, Search, refs, Back and Quit (last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XMLBrowserJobsTest {
	private static ElementListScreen root;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("dpdl.dpdlUI.xmlBrowser.XMLBrowser");
		root = Emulator.await(ElementListScreen.class, 10000);
	}

	/** Selects the entry with this label on the list and waits for the next screen of the given type. */
	private static <T> T open(List list, String label, Class<T> type) throws Exception {
		// Each matching entry is selected in turn, so the last match wins; with no match the
		// selection stays as it was and the assertion below fails.
		for (int i = 0; i < list.size(); i++)
			if (label.equals(list.getString(i)))
				Emulator.select(list, i);
		assertEquals(label, list.getString(list.getSelectedIndex()));
		Emulator.fire(list, List.SELECT_COMMAND);
		return next(list, type);
	}

	private static <T> T next(Displayable before, Class<T> type) throws Exception {
		// Waits up to five seconds for the screen to leave before, so a following screen of the
		// same type, such as list after list, is not mistaken for the old one.
		for (int i = 0; i < 100 && Emulator.current() == before; i++)
			Thread.sleep(50);
		return Emulator.await(type, 5000);
	}

	/** Fires Search on the screen (while before is shown), types the text and returns the list of matches. */
	private static ElementListScreen search(Displayable on, Displayable before, String text) throws Exception {
		// The command is fired on the screen on, but the wait is for a change from before; the two
		// differ when the command belongs to a list that is not shown.
		Emulator.fire(on, "Поиск");
		SearchBox box = next(before, SearchBox.class);
		// The text is set on the event thread, where the emulator's UI calls run.
		Emulator.onEventThread(() -> box.setString(text));
		Emulator.fire(box, "OK");
		return next(box, ElementListScreen.class);
	}

	private static String text(StringItem item) {
		// A StringItem without a label gives the prefix null through string concatenation, as the
		// text items below show.
		return item.getLabel() + "=" + item.getText();
	}

	@Test
	public void detailPageShowsImageAttributesAndTextAndBackReturns() throws Exception {
		ElementListScreen area = open(root, "Alta Badia", ElementListScreen.class);
		PageForm page = open(area, "Col Alt", PageForm.class);
		assertEquals("Col Alt", page.getTitle());
		// Two attribute items come first, then the image, then the element's text.
		assertEquals(4, page.size());
		assertEquals("type=chairlift", text((StringItem) page.get(0)));
		assertEquals("length=1200 m", text((StringItem) page.get(1)));
		assertNotNull(((ImageItem) page.get(2)).getImage());
		assertEquals("null=Chairlift from Corvara to Col Alt.", text((StringItem) page.get(3)));
		Emulator.fire(page, "Назад");
		// Back returns the very same list object, not a rebuilt one.
		assertSame(area, next(page, ElementListScreen.class));
		Emulator.fire(area, "Назад");
		assertSame(root, next(area, ElementListScreen.class));
	}

	@Test
	public void followsARefToAnotherXmlFile() throws Exception {
		ElementListScreen gardena = open(root, "Val Gardena", ElementListScreen.class);
		assertNotSame(root, gardena);
		assertEquals("Val Gardena", gardena.getTitle());
		assertEquals(2, gardena.size());
		assertEquals("Ciampinoi", gardena.getString(0));
		// the ref's document takes the page's place: its Back returns to the list the page was opened from
		Emulator.fire(gardena, "Назад");
		assertSame(root, next(gardena, ElementListScreen.class));
	}

	@Test
	public void mapRefShowsTheSvgInSvgDisplayLaunchersViewerAndBackReturns() throws Exception {
		ElementListScreen area = open(root, "Alta Badia", ElementListScreen.class);
		SvgViewer map = open(area, "Alta Badia map", SvgViewer.class);
		assertEquals("/svg/AltaBadiaGps.svg", map.url);
		assertNotNull(Emulator.node(map, "accesspoint"));
		assertEquals(-15, map.zoomLevel);
		assertEquals(0, map.mode);
		Emulator.fire(map, "Назад");
		assertSame(area, next(map, ElementListScreen.class));
		Emulator.fire(area, "Назад"); // the browser goes on
		assertSame(root, next(area, ElementListScreen.class));
	}

	@Test
	public void pageWithChildrenOffersViewDetailAndSearch() throws Exception {
		PageForm contacts = open(root, "Contacts", PageForm.class);
		assertEquals("phone=000 000 000", text((StringItem) contacts.get(0)));
		assertEquals("null=Ski pass offices are open from 8 to 17.", text((StringItem) contacts.get(1)));
		Emulator.fire(contacts, "Подробно");
		ElementListScreen offices = next(contacts, ElementListScreen.class);
		assertEquals(2, offices.size());
		assertEquals("Selva office", offices.getString(1));
		Emulator.fire(offices, "Назад");
		assertSame(contacts, next(offices, PageForm.class));

		// The uppercase query still finds Selva office, so matching here ignores case.
		ElementListScreen found = search(contacts, contacts, "SELVA");
		assertEquals(1, found.size());
		assertEquals("Selva office", found.getString(0));
		Emulator.fire(found, "Назад");
		assertSame(contacts, next(found, PageForm.class));

		// the list's Search looks through every level below it
		found = search(root, contacts, "col");
		// The search is fired on root while contacts is shown, and col matches only Col Alt, an
		// entry one level below Alta Badia.
		assertEquals(1, found.size());
		assertEquals("Col Alt", found.getString(0));
	}

	@Test
	public void quitOnTheRootListEndsTheBrowser() throws Exception {
		Emulator.fire(root, "Выход");
		// Polls for up to five seconds until the emulator's current midlet is no longer the
		// browser.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof dpdl.dpdlUI.xmlBrowser.XMLBrowser; i++)
			Thread.sleep(50);
		assertEquals(false, MIDletBridge.getCurrentMIDlet() instanceof dpdl.dpdlUI.xmlBrowser.XMLBrowser);
	}
}
