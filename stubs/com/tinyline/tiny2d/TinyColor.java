// Stand-in for TinyLine's com.tinyline.tiny2d.TinyColor (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** A paint colour, ARGB; alpha 0 is "none". */
public class TinyColor {
	public int value;

	public TinyColor(int argb) {
		value = argb;
	}
}
