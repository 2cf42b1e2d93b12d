// Stand-in for TinyLine's com.tinyline.tiny2d.TinyTransform (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** An affine transform, x' = a*x + c*y + e, y' = b*x + d*y + f, in user units (kept in doubles). */
public class TinyTransform {
	public double a = 1, b, c, d = 1, e, f;

	/** Makes this a rotation by deg8 degrees about (cx8, cy8); all three are fixed point, 8 fraction bits. */
	public void setRotate(int deg8, int cx8, int cy8) {
		double r = Math.toRadians(deg8 / 256.0), cx = cx8 / 256.0, cy = cy8 / 256.0;
		a = d = Math.cos(r);
		b = Math.sin(r);
		c = -b;
		e = cx - a * cx - c * cy;
		f = cy - b * cx - d * cy;
	}
}
