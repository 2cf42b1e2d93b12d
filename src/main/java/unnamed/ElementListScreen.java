/*
 * Shows an element's children as an implicit List whose entries follow the order of
 * element.children, so a selected index maps straight to its child. The constructor fills the list
 * and makes it current. Exactly one of browser or navigator is set, and commandAction branches on
 * which is null.
 */
package unnamed;

import dpdl.dpdlUI.xmlBrowser.XMLBrowser;
import dsls.Viewer;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Lists the children of an element, for the XML browser or the screen controller (navigator).
 * Entries with children carry the sibling icon.
 */
public final class ElementListScreen extends List implements CommandListener {
	private Element element;
	private XMLBrowser browser;
	private ScreenController navigator;
	private MIDlet midlet;
	private Displayable previous;
	private Command searchCommand;

	public ElementListScreen(Element element, XMLBrowser browser, Displayable previous) {
		super(element.getName(), List.IMPLICIT);
		this.browser = browser;
		// With no previous screen this list is the top level, so its exit command is quit instead
		// of back.
		show(element, browser, previous, browser.siblingIcon, browser.searchCommand,
				previous != null ? browser.backCommand : browser.quitCommand);
	}

	public ElementListScreen(Element element, ScreenController navigator, Displayable previous) {
		super(element.getName(), List.IMPLICIT);
		this.navigator = navigator;
		show(element, navigator.midlet, previous, null, navigator.searchCommand,
				previous != null ? navigator.backCommand : navigator.quitCommand);
	}

	private void show(Element element, MIDlet midlet, Displayable previous, Image icon, Command search, Command back) {
		this.element = element;
		this.midlet = midlet;
		this.previous = previous;
		searchCommand = search;
		Vector v = element.children;
		for (int i = 0; v != null && i < v.size(); i++) {
			Element child = (Element) v.elementAt(i);
			append(child.getName(), child.children != null ? icon : null);
		}
		addCommand(search);
		addCommand(back);
		setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			// The index is negative when the list has no entries.
			int i = getSelectedIndex();
			if (i < 0)
				return;
			Element child = (Element) element.children.elementAt(i);
			if (navigator == null)
				browser.showNode(child, this);
			else if (child.getAttribute("ref") != null)
				new ItemLoader(child, navigator, this);
			else
				navigator.showElement(child, this);
		} else if (c == searchCommand) {
			if (navigator == null)
				new SearchBox(element, browser, this);
			else
				new SearchBox(element, navigator, this);
		} else if (previous != null) {
			Display.getDisplay(midlet).setCurrent(previous);
		} else if (navigator != null) {
			Display.getDisplay(midlet).setCurrent(((Viewer) midlet).mapCanvas);
		} else {
			browser.exit();
		}
	}
}
