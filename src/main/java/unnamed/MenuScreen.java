package unnamed;

import javax.microedition.lcdui.Display;

/** The ski-tour pages opened from the map: a BrowserScreen whose Back returns to the map once its history is empty. */
public final class MenuScreen {
	public BrowserScreen screen;
	private Display display;

	public MenuScreen(Display display, SvgViewer map) {
		this.display = display;
		screen = new BrowserScreen(null, this, display, map);
	}

	/** Shows the page with a fresh history; Home returns to it. */
	public void showPage(String url) {
		screen.home = url;
		screen.init();
		display.setCurrent(screen);
	}
}
