// Stand-in for TinyLine's com.tinyline.svg.AnimationCallback (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

/** The document's listener for SMIL events. The stand-in runs no animation, so it calls nothing on it. */
public interface AnimationCallback {
}
