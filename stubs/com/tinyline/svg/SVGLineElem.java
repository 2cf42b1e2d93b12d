// Stand-in for TinyLine's com.tinyline.svg.SVGLineElem (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

/** A line, painted as its stroke. */
public class SVGLineElem extends SVGNode {
	public int x1, y1, x2, y2;

	double[] box() {
		return grow(new double[] {Math.min(x1, x2) / 256.0, Math.min(y1, y2) / 256.0, Math.max(x1, x2) / 256.0,
			Math.max(y1, y2) / 256.0}, strokeWidth / 512.0);
	}

	int colorAt(double x, double y, double px) {
		return near(x, y, x1, y1, x2, y2, px) ? color(false) : 0;
	}
}
