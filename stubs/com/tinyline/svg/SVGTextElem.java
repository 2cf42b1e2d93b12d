// Stand-in for TinyLine's com.tinyline.svg.SVGTextElem (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyString;

/** A text: it has bounds (10 user units high, 6 wide a character, standing on y) but no glyphs are painted. */
public class SVGTextElem extends SVGNode {
	public TinyString str;
	public int x, y;

	double[] box() {
		return new double[] {x / 256.0, y / 256.0 - 10, x / 256.0 + 6 * (str == null ? 0 : str.data.length), y / 256.0};
	}

	int colorAt(double x, double y, double px) {
		return 0;
	}
}
