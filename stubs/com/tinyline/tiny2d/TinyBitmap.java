// Stand-in for TinyLine's com.tinyline.tiny2d.TinyBitmap (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** A decoded image: ARGB pixels, row-major. */
public class TinyBitmap {
	public int width, height;
	public int[] pixels32;
	public boolean loaded;
}
