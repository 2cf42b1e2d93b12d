// Stand-in for TinyLine's com.tinyline.svg.AnimationCallback (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyString;

/** Told of SMIL events: 0 begin, 1 end, 2 repeat. The stand-in runs no animation, so it never calls it. */
public interface AnimationCallback {
	void postSMILEvent(int type, TinyString match);
}
