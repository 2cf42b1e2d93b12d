package unnamed;

import dsls.Viewer;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The Viewer's twin of XMLBrowser (the Lifts/Slopes navigator): shows an XML document as lists and
 * pages, starting from the map canvas, and draws the items that refer to a map.
 */
public final class ScreenController {
	public MIDlet midlet;
	public Command quitCommand = new Command("Quit", Command.BACK, 2);
	public Command backCommand = new Command("Back", Command.BACK, 2);
	public Command detailCommand = new Command("View Detail", Command.ITEM, 1);
	public Command searchCommand = new Command("Search", Command.ITEM, 2);

	public ScreenController(MIDlet midlet, String xmlPath) {
		this.midlet = midlet;
		showElement(loadDocument(xmlPath).getRoot(), ((Viewer) midlet).mapCanvas);
	}

	/** Same rule as XMLBrowser.showNode: no text and no attribute but name gives a list. */
	public final void showElement(Element node, Displayable previous) {
		Vector a = node.attributes;
		if (node.content == null && (a == null || a.size() == 1 && "name".equals(((Attribute) a.elementAt(0)).name)))
			new ElementListScreen(node, this, previous);
		else
			new PageForm(node, this, previous);
	}

	public final DocumentView loadDocument(String path) {
		return new DocumentView(path);
	}

	/** Loads the map and draws records from..to of the item's store (mode 2 path, 3 lift, 4 slope). */
	public final void render(String svg, int mode, String color, int from, int to, String title) {
		Viewer viewer = (Viewer) midlet;
		viewer.loadMap(svg, false);
		viewer.showDslsItem(mode, color, from, to, title, null);
	}

	public final void enqueueRender(final String svg, final int mode, final String color, final int from, final int to,
			final String title) {
		Display.getDisplay(midlet).setCurrent(((Viewer) midlet).mapCanvas);
		new Thread() {
			public void run() {
				render(svg, mode, color, from, to, title);
			}
		}.start();
	}
}
