// Stand-in for TinyLine's com.tinyline.tiny2d.TinyPixbuf (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** The pixel buffer the raster paints into: ARGB, row-major, width x height. */
public class TinyPixbuf {
	public int width, height;
	public int[] pixels32;

	public TinyPixbuf(int width, int height) {
		this.width = width;
		this.height = height;
		pixels32 = new int[width * height];
	}
}
