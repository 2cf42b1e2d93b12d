// Stand-in for TinyLine's com.tinyline.tiny2d.TinyUtil (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

public class TinyUtil {
	/** Divides two fixed-point numbers with 8 fraction bits. */
	public static int div(int a, int b) {
		return (int) (((long) a << 8) / b);
	}
}
