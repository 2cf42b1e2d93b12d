// Stand-in for TinyLine's com.tinyline.svg.SVGRectElem (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

/** A rect, painted as its fill. */
public class SVGRectElem extends SVGNode {
	public int x, y, width, height;

	double[] box() {
		return new double[] {x / 256.0, y / 256.0, (x + width) / 256.0, (y + height) / 256.0};
	}

	int colorAt(double px, double py, double pixel) {
		return px >= x / 256.0 && py >= y / 256.0 && px < (x + width) / 256.0 && py < (y + height) / 256.0 ? color(true) : 0;
	}
}
