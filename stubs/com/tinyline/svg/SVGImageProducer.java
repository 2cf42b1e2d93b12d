// Stand-in for TinyLine's com.tinyline.svg.SVGImageProducer (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

/** Receives the raster's finished pixels. */
public interface SVGImageProducer {
	boolean hasConsumer();

	void sendPixels();
}
