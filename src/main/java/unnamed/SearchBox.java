/*
 * Shows a 32-character search box as soon as it is built. On OK it walks the element's tree depth
 * first and collects every descendant whose name contains the typed text, ignoring case, under a
 * new element named after that text. It then opens a list screen of them through the navigator if
 * one was given, or else through the browser. Cancel returns to the previous screen.
 */
package unnamed;

import dpdl.dpdlUI.xmlBrowser.XMLBrowser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Asks for a text and lists the descendants of an element whose name contains it (any case).
 */
public final class SearchBox extends TextBox implements CommandListener {
	private Element element;
	private XMLBrowser browser;
	private ScreenController navigator;
	private MIDlet midlet;
	private Displayable previous;
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	public SearchBox(Element element, XMLBrowser browser, Displayable previous) {
		// The browser must itself be a MIDlet, or this cast throws.
		this(element, (MIDlet) browser, previous);
		this.browser = browser;
	}

	public SearchBox(Element element, ScreenController navigator, Displayable previous) {
		this(element, navigator.midlet, previous);
		this.navigator = navigator;
	}

	private SearchBox(Element element, MIDlet midlet, Displayable previous) {
		super("Search", "", 32, TextField.ANY);
		this.element = element;
		this.midlet = midlet;
		this.previous = previous;
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			Element found = new Element(getString());
			// Empty text matches every descendant, since indexOf of an empty string returns zero.
			collect(element, getString().toLowerCase(), found);
			if (navigator != null)
				new ElementListScreen(found, navigator, previous);
			else
				new ElementListScreen(found, browser, previous);
		} else {
			Display.getDisplay(midlet).setCurrent(previous);
		}
	}

	private static void collect(Element e, String text, Element found) {
		for (int i = 0; e.children != null && i < e.children.size(); i++) {
			Element child = (Element) e.children.elementAt(i);
			// A matching child is added and still searched, so nested matches appear after their
			// ancestor.
			if (child.getName().toLowerCase().indexOf(text) >= 0)
				found.addChild(child);
			collect(child, text, found);
		}
	}
}
