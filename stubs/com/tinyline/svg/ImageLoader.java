// Stand-in for TinyLine's com.tinyline.svg.ImageLoader (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyBitmap;
import com.tinyline.tiny2d.TinyString;

/** Decodes the bitmaps of image elements. */
public interface ImageLoader {
	TinyBitmap createTinyBitmap(TinyString href);
}
