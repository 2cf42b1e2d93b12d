/*
 * Checks LocaleResources two ways. It translates through an explicitly named table, and it returns
 * the key unchanged when the platform locale property is cleared or set to "e".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The locale table behind XMLBrowser's command labels. */
public class LocaleResourcesTest {
	@Test
	public void blankAndColonlessLinesDoNotStopTheTable() {
		LocaleResources strings = new LocaleResources("xx"); // test resource /locale.xx
		assertEquals("Zurueck", strings.translate("Back"));
		assertEquals("Suche", strings.translate("Search"));
	}

	@Test
	public void withoutAPlatformLocaleKeysStayUntranslated() {
		// Saves the locale so that the finally block can restore it for other tests in this JVM,
		// such as those relying on what Emulator.start sets.
		String locale = System.getProperty("microedition.locale");
		try {
			System.clearProperty("microedition.locale");
			assertEquals("Quit", new LocaleResources().translate("Quit"));
			// A one-letter locale leaves keys untranslated as well.
			System.setProperty("microedition.locale", "e");
			assertEquals("Quit", new LocaleResources().translate("Quit"));
		} finally {
			if (locale != null)
				System.setProperty("microedition.locale", locale);
			else
				System.clearProperty("microedition.locale");
		}
	}
}
