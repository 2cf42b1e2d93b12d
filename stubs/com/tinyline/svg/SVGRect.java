// Stand-in for TinyLine's com.tinyline.svg.SVGRect (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

/** A rectangle in user units, fixed point with 8 fraction bits. */
public class SVGRect {
	public int x, y, width, height;

	public SVGRect() {
	}

	public SVGRect(SVGRect r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}
}
