// Stand-in for TinyLine's com.tinyline.svg.SVG (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyString;

public class SVG {
	public static final TinyString VAL_DEFAULT_FONTFAMILY = new TinyString("Helvetica".toCharArray());
}
