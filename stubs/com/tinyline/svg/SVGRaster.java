// Stand-in for TinyLine's com.tinyline.svg.SVGRaster (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyPixbuf;
import com.tinyline.tiny2d.TinyRect;
import com.tinyline.tiny2d.TinyTransform;

/**
 * Paints an SVGDocument into a pixel buffer. The camera: view is the window of user units (fixed point) that setCamera
 * fits and centres into the buffer; origview is the document's viewBox. update repaints the clip rectangle: white, then
 * the tree. No anti-aliasing is done; the flag is only kept.
 */
public class SVGRaster {
	public SVGDocument document;
	public SVGRect view, origview;
	public TinyRect clipRect;
	TinyPixbuf pixbuf;
	SVGImageProducer producer;
	boolean antialiased;
	TinyTransform dev = new TinyTransform();

	public SVGRaster(TinyPixbuf pixbuf) {
		this.pixbuf = pixbuf;
		origview = new SVGRect();
		origview.width = pixbuf.width << 8;
		origview.height = pixbuf.height << 8;
		view = new SVGRect(origview);
		clipRect = new TinyRect(0, 0, pixbuf.width, pixbuf.height);
	}

	public void setSVGImageProducer(SVGImageProducer producer) {
		this.producer = producer;
	}

	public void setAntialiased(boolean on) {
		antialiased = on;
	}

	public boolean isAntialiased() {
		return antialiased;
	}

	public TinyPixbuf getPixelBuffer() {
		return pixbuf;
	}

	public SVGDocument createSVGDocument() {
		SVGDocument d = new SVGDocument();
		d.root = new SVGSVGElem();
		return d;
	}

	/** Sets the document; origview becomes its viewBox and view a copy of it, so the whole document shows. */
	public void setSVGDocument(SVGDocument document) {
		this.document = document;
		SVGRect box = document == null ? null : ((SVGSVGElem) document.root).viewBox;
		if (box == null) return;
		origview = new SVGRect(box);
		view = new SVGRect(box);
	}

	public SVGDocument getSVGDocument() {
		return document;
	}

	/** Fits and centres view into the buffer, sets the root's current scale and clips to the whole buffer. */
	public void setCamera() {
		double vw = view.width / 256.0, vh = view.height / 256.0;
		double s = Math.min(pixbuf.width / vw, pixbuf.height / vh);
		dev = new TinyTransform();
		dev.a = dev.d = s;
		dev.e = (pixbuf.width - vw * s) / 2 - view.x / 256.0 * s;
		dev.f = (pixbuf.height - vh * s) / 2 - view.y / 256.0 * s;
		if (document != null) ((SVGSVGElem) document.root).currentScale = (int) (s * 256);
		clipRect = new TinyRect(0, 0, pixbuf.width, pixbuf.height);
	}

	/** Clips the next update to r, cut to the buffer. */
	public void setDevClip(TinyRect r) {
		clipRect = new TinyRect(Math.max(r.xmin, 0), Math.max(r.ymin, 0), Math.min(r.xmax, pixbuf.width),
			Math.min(r.ymax, pixbuf.height));
	}

	public TinyRect getDevClip() {
		return new TinyRect(clipRect.xmin, clipRect.ymin, clipRect.xmax, clipRect.ymax);
	}

	/** Repaints the clip rectangle: white, then the document tree. */
	public void update() {
		for (int y = clipRect.ymin; y < clipRect.ymax; y++)
			for (int x = clipRect.xmin; x < clipRect.xmax; x++)
				pixbuf.pixels32[y * pixbuf.width + x] = 0xffffffff;
		if (document != null) document.root.paint(this, mul(dev, document.root.transform));
	}

	public void sendPixels() {
		if (producer != null && producer.hasConsumer()) producer.sendPixels();
	}

	/** Sets every pixel of the node's device box inside the clip to the node's colour there. */
	void paintShape(SVGNode n, TinyTransform m) {
		TinyRect b = devRect(m, n.box());
		double det = m.a * m.d - m.b * m.c, px = 1 / Math.sqrt(Math.abs(det));
		if (det == 0) return;
		for (int y = Math.max(b.ymin, clipRect.ymin); y < Math.min(b.ymax, clipRect.ymax); y++)
			for (int x = Math.max(b.xmin, clipRect.xmin); x < Math.min(b.xmax, clipRect.xmax); x++) {
				double dx = x + 0.5 - m.e, dy = y + 0.5 - m.f;
				int c = n.colorAt((m.d * dx - m.c * dy) / det, (m.a * dy - m.b * dx) / det, px);
				if ((c >>> 24) != 0) pixbuf.pixels32[y * pixbuf.width + x] = c | 0xff000000;
			}
	}

	/** m x n: n is applied first. */
	static TinyTransform mul(TinyTransform m, TinyTransform n) {
		TinyTransform t = new TinyTransform();
		t.a = m.a * n.a + m.c * n.b;
		t.b = m.b * n.a + m.d * n.b;
		t.c = m.a * n.c + m.c * n.d;
		t.d = m.b * n.c + m.d * n.d;
		t.e = m.a * n.e + m.c * n.f + m.e;
		t.f = m.b * n.e + m.d * n.f + m.f;
		return t;
	}

	/** The device box of a user box under m, one pixel wider on each side. */
	static TinyRect devRect(TinyTransform m, double[] b) {
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			double x = b[i % 2 == 0 ? 0 : 2], y = b[i < 2 ? 1 : 3];
			double dx = m.a * x + m.c * y + m.e, dy = m.b * x + m.d * y + m.f;
			x0 = Math.min(x0, dx);
			y0 = Math.min(y0, dy);
			x1 = Math.max(x1, dx);
			y1 = Math.max(y1, dy);
		}
		return new TinyRect((int) Math.floor(x0) - 1, (int) Math.floor(y0) - 1, (int) Math.ceil(x1) + 1, (int) Math.ceil(y1) + 1);
	}
}
