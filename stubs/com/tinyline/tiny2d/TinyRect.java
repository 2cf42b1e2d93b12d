// Stand-in for TinyLine's com.tinyline.tiny2d.TinyRect (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** A device rectangle, max sides exclusive; empty when it has no area. */
public class TinyRect {
	public int xmin, ymin, xmax, ymax;

	public TinyRect() {
	}

	public TinyRect(int xmin, int ymin, int xmax, int ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	public boolean isEmpty() {
		return xmax <= xmin || ymax <= ymin;
	}

	/** Grows this rectangle to hold r too. */
	public void union(TinyRect r) {
		if (r == null || r.isEmpty()) return;
		if (isEmpty()) {
			xmin = r.xmin; ymin = r.ymin; xmax = r.xmax; ymax = r.ymax;
			return;
		}
		xmin = Math.min(xmin, r.xmin);
		ymin = Math.min(ymin, r.ymin);
		xmax = Math.max(xmax, r.xmax);
		ymax = Math.max(ymax, r.ymax);
	}
}
