// Stand-in for TinyLine's com.tinyline.svg.SVGImageElem (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyBitmap;
import com.tinyline.tiny2d.TinyString;

/**
 * An image: the bitmap comes from the ImageLoader by its xlink:href on first use and is drawn nearest-neighbour over
 * width x height user units (the bitmap's own size when they are 0).
 */
public class SVGImageElem extends SVGNode {
	static ImageLoader loader;
	public int x, y;
	int width, height;
	TinyString href;
	TinyBitmap bitmap;
	boolean asked;

	public static void setImageLoader(ImageLoader l) {
		loader = l;
	}

	TinyBitmap bitmap() {
		if (!asked && loader != null && href != null) bitmap = loader.createTinyBitmap(href);
		asked = true;
		return bitmap;
	}

	double[] box() {
		TinyBitmap bm = bitmap();
		double w = width > 0 ? width / 256.0 : bm == null ? 0 : bm.width, h = height > 0 ? height / 256.0 : bm == null ? 0 : bm.height;
		return new double[] {x / 256.0, y / 256.0, x / 256.0 + w, y / 256.0 + h};
	}

	int colorAt(double px, double py, double pixel) {
		double[] b = box();
		TinyBitmap bm = bitmap;
		if (bm == null || bm.pixels32 == null || px < b[0] || py < b[1] || px >= b[2] || py >= b[3]) return 0;
		int i = (int) ((px - b[0]) * bm.width / (b[2] - b[0])), j = (int) ((py - b[1]) * bm.height / (b[3] - b[1]));
		return bm.pixels32[j * bm.width + i];
	}
}
