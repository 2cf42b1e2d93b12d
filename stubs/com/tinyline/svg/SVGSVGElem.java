// Stand-in for TinyLine's com.tinyline.svg.SVGSVGElem (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

/** The document root; viewBox is null until the parser sets it. */
public class SVGSVGElem extends SVGGroupElem {
	SVGRect viewBox;
	int currentScale = 256;

	/** The user-to-device scale the last setCamera gave, fixed point (256 = 1). */
	public int getCurrentScale() {
		return currentScale;
	}
}
