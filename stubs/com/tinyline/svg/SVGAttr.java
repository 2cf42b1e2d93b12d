// Stand-in for TinyLine's com.tinyline.svg.SVGAttr (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

/** Viewport settings for the parser: the size a root with neither viewBox nor width/height gets. */
public class SVGAttr {
	int width, height;

	public SVGAttr(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
