// Stand-in for TinyLine's com.tinyline.tiny2d.TinyPoint (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** A device point. */
public class TinyPoint {
	public int x, y;

	public TinyPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
