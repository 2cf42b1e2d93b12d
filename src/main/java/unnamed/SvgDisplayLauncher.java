/*
 * Shows an SVG by building a new viewer, loading a font document to set the default font, and then
 * rendering the named document. Any exception in these steps is swallowed, and the viewer is still
 * returned.
 */
package unnamed;

import com.tinyline.svg.SVG;
import com.tinyline.svg.SVGDocument;

import javax.microedition.lcdui.Display;

public final class SvgDisplayLauncher {

	private Display display = null;
	private SvgViewer viewer = null;

	public SvgDisplayLauncher(Display d) {
		display = d;
	}

	public final SvgViewer showSvg(String s) {
		viewer = new SvgViewer(display);
		// Load a wait image.
		viewer.loadWaitImage();

		try {
			SVGDocument document = viewer.loadSvg("/images/helvetica.svg");
			SVGDocument.defaultFont = SVGDocument.getFont(document, SVG.VAL_DEFAULT_FONTFAMILY);
			render(s, true /* slide in as well */);
		} catch (Exception e) {
		}
		return viewer;
	}



	private void render(String name, boolean slideIn) {
		display.setCurrent(viewer);
		if (slideIn) {
			viewer.resetView();
		}

		// Always update the document though.
		viewer.loadDocument(name);

		if (slideIn) {
			// The zoom steps run only with slideIn, after the view reset and the document load.
			for (int i = 0; i < 15; i++) {
				viewer.zoom(0);
			}
		}

		viewer.mode = 0;

		System.out.println("finished drawing Frame");
	}
}
