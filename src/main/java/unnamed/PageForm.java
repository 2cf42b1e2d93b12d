package unnamed;

import dpdl.dpdlUI.xmlBrowser.XMLBrowser;

import dsls.Viewer;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
* Renders a XML Node (subtree) as Form
*/
public final class PageForm extends Form implements CommandListener {

	/**
	 * Screen restored by the Back command; when null the form offers Exit (or Quit) instead of
	 * Back.
	 */
	public Displayable previous;
	public Element element;
	public ScreenController navigator;
	public XMLBrowser browser;
	/**
	 * Decides whether commandAction uses browser or navigator; only the ScreenController
	 * constructor sets it, and the other reference stays null.
	 */
	public boolean usesNavigator = false;

	/** Creates a form for the given element, shown by the XML browser */
	public PageForm(Element element, XMLBrowser browser,
			Displayable previousScreen) {
		super(element.getName());

		this.browser = browser;
		this.element = element;
		this.previous = previousScreen;

		Vector attributes = element.attributes;
		if (attributes != null) { // has attributes
			for (int i = 0, c = attributes.size(); i < c; i++) {
				Attribute attr = (Attribute) attributes.elementAt(i);

				String n = attr.name; // attribute name

				// An image that cannot be loaded is skipped without a message, and the form is
				// still built.
				if (n.equals("image")) {
					String imagePath = attr.value;
					// The leading slash makes createImage look the name up from the root of the
					// application resources.
					if (!imagePath.startsWith("/"))
						imagePath = "/" + imagePath;

					try {
						Image image = Image.createImage(imagePath);
						append(new ImageItem(null, image, Item.LAYOUT_NEWLINE_BEFORE
								| Item.LAYOUT_NEWLINE_AFTER, null));
					}

					catch (Exception e) {
					}
				} else if (n.equals("ref")) { // href or reference-Attribut

					// A ref attribute replaces this form: another document is shown and the
					// constructor returns before content, commands or setCurrent, so later
					// attributes are never read.
					String refval = attr.value; // attribute value

					if (refval.startsWith("svg:")) {
						// the SVG viewer
						String svg = refval.substring(4, refval.length());

						if (!svg.startsWith("/"))
							svg = ("/") + svg;

						// The SVG viewer shows the map instead of this form; its Back returns to the
						// previous screen.
						SvgViewer map = new SvgDisplayLauncher(Display.getDisplay(browser)).showSvg(svg);
						map.addCommand(browser.backCommand);
						map.setCommandListener(this);
						return;
					}

					if (!refval.startsWith("/"))
						refval = ("/") + refval;

					browser.showNode(browser.loadDocument(refval).getRoot(),
							previousScreen);

					return;
				} else if (!n.equals("name")) {
					append(new StringItem(attr.name, attr.value));
				}
			}
		}

		String content = element.content;

		if (content != null)
			append(new StringItem(null, content));

		// register itself as listener to react to menu commands
		setCommandListener(this);

		// if the element has childs add cmd's view-detail and search
		if (element.children != null) {
			addCommand(browser.detailCommand); // view detail
			addCommand(browser.searchCommand); // view search box
		}

		// depending on wether we have a previous screen or not
		// the menu item is Back or Exit
		addCommand((previousScreen != null ? browser.backCommand
				: browser.quitCommand));

		// Shown last, so the form already has its items, listener and commands.
		Display.getDisplay(browser).setCurrent(this);
	}

	/** Creates a form for the given element, shown by the screen controller */
	public PageForm(Element element, ScreenController navigator,
			Displayable previousScreen) {
		super(element.getName());

		usesNavigator = true;
		this.navigator = navigator;
		this.element = element;
		this.previous = previousScreen;

		Vector attributes = element.attributes;
		if (attributes != null) { // has attributes
			for (int i = 0, c = attributes.size(); i < c; i++) {
				Attribute attr = (Attribute) attributes.elementAt(i);

				String n = attr.name; // attribute name

				if (n.equals("image")) {
					String imagePath = attr.value;
					if (!imagePath.startsWith("/"))
						imagePath = ("/") + imagePath;

					try {
						
						Image image = Image.createImage(imagePath);
						append(new ImageItem(null, image, Item.LAYOUT_NEWLINE_BEFORE
								| Item.LAYOUT_NEWLINE_AFTER, null));
					}

					catch (Exception e) {
					}
				} else if (n.equals("ref")) { // href or reference-Attribut

					// As in the browser constructor, a ref ends construction without showing this
					// form.
					String refval = attr.value; // attribute value

					if (refval.startsWith("svg:")) {
						// the SVG viewer
						String svg = refval.substring(4, refval.length());

						if (!svg.startsWith("/"))
							svg = ("/") + svg;

						System.out.println("processing svg: " + svg);

						// Defaults used when the attributes are missing or not integers; the try
						// stops at the first failure, so values read before it are kept.
						int indexFrom = 23;
						int indexTo = 67;
						int type = 3;
						String name = "";
						String kind = "";
						String itemType = "null";

						/* get nodes indexFrom and indexTo, 
						 * which define the range of vertices,
						 *  used for the given POI, e.g.
						 *  
						 *  <item indexFrom=23, indexTo =67, itemType="food", info ="700m"/>
						 *  
						 */
						
						try {

							// These attributes are read from the element, not from the ref
							// attribute.
							indexFrom = element.getAttribute("indexFrom").getIntValue();
							indexTo = element.getAttribute("indexTo").getIntValue();
							name = element.getAttribute("name").value;
							String info = element.getAttribute("ID").value;
							kind = element.getAttribute("type").value;

							name = name + " " + info;

						}

						catch (Exception e) {
							System.out.println("Error in reading index values");
						}

						// An unknown or missing type keeps type 3 with itemType "null".
						if (kind.equals("lift")) {
							type = 3;
							itemType = element.getAttribute("itemType").value;
						} else if (kind.equals("slope")) {
							type = 4;
							itemType = element.getAttribute("level").value;
						} else if (kind.equals("path")) {
							type = 2;
							itemType = "navy";
						}

						// reuse the same SvgViewer as for GPS Map
						SvgViewer svgView = ((Viewer) navigator.midlet).mapCanvas;
						Display.getDisplay(navigator.midlet).setCurrent(
								svgView);
						navigator.render(svg, type, itemType, indexFrom, indexTo,
								name);
						return;
					}

					if (!refval.startsWith("/"))
						refval = ("/") + refval;

					navigator.showElement(navigator.loadDocument(refval).getRoot(),
							previousScreen);

					return;
				} else if (!n.equals("name")) {
					append(new StringItem(attr.name, attr.value));
				}
			}
		}

		String content = element.content;

		if (content != null)
			append(new StringItem(null, content));

		setCommandListener(this); 
													
		if (element.children != null) {
			addCommand(navigator.detailCommand); 
			addCommand(navigator.searchCommand); 
		}

		// depending on wether we have a previous screen or not
		// the menu item is Back or Exit

		addCommand((previousScreen != null ? navigator.backCommand : navigator.quitCommand));

		Display.getDisplay(navigator.midlet).setCurrent(this);

	}

	public final void commandAction(Command c, Displayable arg1) {
		if (!usesNavigator) {
			// Any command other than detail, search or back exits the browser, the exit command
			// included.
			if (c == browser.detailCommand) {
				new ElementListScreen(element, browser, this);
			} else if (c == browser.searchCommand) {
				new SearchBox(element, browser, this);
			}

			else if (c == browser.backCommand) {
				Display.getDisplay(browser).setCurrent(previous);
			} else {
				browser.exit();
			}
		} else {

			// In navigator mode Quit leaves the navigator for the map it was started from.
			if (c == navigator.detailCommand) {
				new ElementListScreen(element, navigator, this);
			} else if (c == navigator.searchCommand) {
				new SearchBox(element, navigator, this);
			} else if (c == navigator.backCommand) {
				Display.getDisplay(navigator.midlet).setCurrent(previous);
			} else if (c == navigator.quitCommand) {
				Display.getDisplay(navigator.midlet).setCurrent(((Viewer) navigator.midlet).mapCanvas);
			}

		}
	}
}
