// Stand-in for TinyLine's com.tinyline.svg.SVGGroupElem (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyString;

/** A container (g, a, defs, font, ...); an &lt;a&gt; has its xlink:href. It paints only its children. */
public class SVGGroupElem extends SVGNode {
	public boolean showBounds;
	public TinyString xlink_href;
}
