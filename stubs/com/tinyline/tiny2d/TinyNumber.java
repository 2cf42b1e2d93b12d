// Stand-in for TinyLine's com.tinyline.tiny2d.TinyNumber (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** A boxed int. */
public class TinyNumber {
	public int val;
}
