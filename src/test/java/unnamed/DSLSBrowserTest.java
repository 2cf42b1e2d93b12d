/*
 * Starts the browser MIDlet in the emulator and drives its BrowserScreen with commands and
 * game-action keys; text() joins the item texts of every laid-out line, so the checks see the page
 * whatever its line breaks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class DSLSBrowserTest {
	private static BrowserScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("talmenix.cHtml.DSLSBrowser");
		screen = Emulator.await(BrowserScreen.class, 10000);
	}

	private static String text() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < screen.lines.size(); i++) {
			VectorPool line = (VectorPool) screen.lines.elementAt(i);
			for (int j = 0; j < line.size(); j++)
				b.append(((PoolItem) line.get(j)).text).append(' ');
		}
		return b.toString();
	}

	/**
	 * Maps the game action to the screen's key code and presses it on the emulator's event thread.
	 */
	private static void key(int action) throws Exception {
		Emulator.onEventThread(() -> screen.keyPressed(screen.getKeyCode(action)));
	}

	@Test
	public void showsIndexFollowsItsLinkAndGoesBack() throws Exception {
		// Home first, so each test starts at the index whatever ran before.
		Emulator.fire(screen, "Home");
		assertEquals(BrowserScreen.HOME, screen.url);
		assertTrue(text(), text().contains("Welcome to Dolomiti Superski."));
		key(Canvas.FIRE);
		assertEquals("resource://DolomitiSuperskiData/SkiTouring/showAllPaths.html", screen.url);
		assertTrue(text(), text().contains("All ski tours of Alta Badia."));
		Emulator.fire(screen, "Back");
		assertEquals(BrowserScreen.HOME, screen.url);
	}

	@Test
	public void submitsTheValueEditedInBrowserForm() throws Exception {
		Emulator.fire(screen, "Home");
		// From the index, DOWN then FIRE opens the form; after Done, DOWN and FIRE submit, and the
		// URL must carry the typed value with its space as %20.
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		BrowserForm form = Emulator.await(BrowserForm.class, 5000);
		Emulator.type(form.input, "Sella ronda");
		Emulator.fire(form, "Done");
		Emulator.await(BrowserScreen.class, 5000);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertEquals("resource://DolomitiSuperskiData/SkiTouring/showAllPaths.html?tour=Sella%20ronda", screen.url);
	}
}
