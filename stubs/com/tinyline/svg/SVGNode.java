// Stand-in for TinyLine's com.tinyline.svg.SVGNode (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyColor;
import com.tinyline.tiny2d.TinyPoint;
import com.tinyline.tiny2d.TinyRect;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyTransform;
import com.tinyline.tiny2d.TinyVector;

/**
 * One element of the SVG tree. Coordinates, lengths and stroke widths are fixed point with 8 fraction bits. A null fill
 * or stroke is inherited from the parent (root default: black fill, no stroke); a colour with alpha 0 is "none". A node
 * with points is a polyline (stroked).
 */
public class SVGNode implements Cloneable {
	public SVGNode parent;
	public TinyVector children = new TinyVector(4);
	public TinyString id;
	public TinyColor fill, stroke;
	public int strokeWidth = 256;
	public TinyTransform transform = new TinyTransform();
	String tag;
	int[] points;

	/** Depth first, by the id's characters. */
	public static SVGNode getNodeById(SVGNode node, TinyString id) {
		if (node.id != null && java.util.Arrays.equals(node.id.data, id.data)) return node;
		for (int i = 0; i < node.children.count; i++) {
			SVGNode n = getNodeById((SVGNode) node.children.data[i], id);
			if (n != null) return n;
		}
		return null;
	}

	public void addChild(SVGNode node, int index) {
		children.addElement(null);
		System.arraycopy(children.data, index, children.data, index + 1, children.count - 1 - index);
		children.data[index] = node;
		node.parent = this;
	}

	/** The removed node keeps its parent link, so its device bounds can still be asked for. */
	public void removeChild(int index) {
		System.arraycopy(children.data, index + 1, children.data, index, children.count - 1 - index);
		children.data[--children.count] = null;
	}

	/** Bounds and pixels are computed from the fields whenever asked, so there is no outline to keep. */
	public void createOutline() {
	}

	/** A detached deep copy with its own transform; image copies share the bitmap. */
	public SVGNode copyNode() {
		SVGNode c;
		try {
			c = (SVGNode) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		c.parent = null;
		c.transform = SVGRaster.mul(new TinyTransform(), transform);
		c.children = new TinyVector(4);
		for (int i = 0; i < children.count; i++)
			c.addChild(((SVGNode) children.data[i]).copyNode(), i);
		return c;
	}

	/** The device-pixel box of this node and its children, with every transform and the camera applied. */
	public TinyRect getDevBounds(SVGRaster r) {
		return bounds(ctm(r));
	}

	/** The deepest, topmost node whose device box holds p; null if none. */
	public SVGNode nodeHitAt(SVGRaster r, TinyPoint p) {
		return hit(ctm(r), p);
	}

	/** This node or its nearest ancestor that is a link (an &lt;a&gt; group); null if none. */
	public SVGNode seekAElem() {
		for (SVGNode n = this; n != null; n = n.parent)
			if (n instanceof SVGGroupElem && ((SVGGroupElem) n).xlink_href != null) return n;
		return null;
	}

	TinyTransform ctm(SVGRaster r) {
		return SVGRaster.mul(parent == null ? r.dev : parent.ctm(r), transform);
	}

	TinyRect bounds(TinyTransform m) {
		double[] box = box();
		TinyRect b = box == null ? new TinyRect() : SVGRaster.devRect(m, box);
		for (int i = 0; i < children.count; i++) {
			SVGNode n = (SVGNode) children.data[i];
			b.union(n.bounds(SVGRaster.mul(m, n.transform)));
		}
		return b;
	}

	SVGNode hit(TinyTransform m, TinyPoint p) {
		for (int i = children.count - 1; i >= 0; i--) {
			SVGNode n = (SVGNode) children.data[i];
			n = n.hit(SVGRaster.mul(m, n.transform), p);
			if (n != null) return n;
		}
		double[] box = box();
		if (box == null) return null;
		TinyRect b = SVGRaster.devRect(m, box);
		return p.x >= b.xmin && p.x < b.xmax && p.y >= b.ymin && p.y < b.ymax ? this : null;
	}

	/** Paints this node, then its children in document order (later ones over earlier ones). */
	void paint(SVGRaster r, TinyTransform m) {
		if (box() != null) r.paintShape(this, m);
		for (int i = 0; i < children.count; i++) {
			SVGNode n = (SVGNode) children.data[i];
			n.paint(r, SVGRaster.mul(m, n.transform));
		}
	}

	/** This node's own box in its user units {x0, y0, x1, y1}, or null if it paints nothing itself. */
	double[] box() {
		if (points == null) return null;
		double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (int i = 0; i + 1 < points.length; i += 2) {
			b[0] = Math.min(b[0], points[i] / 256.0);
			b[1] = Math.min(b[1], points[i + 1] / 256.0);
			b[2] = Math.max(b[2], points[i] / 256.0);
			b[3] = Math.max(b[3], points[i + 1] / 256.0);
		}
		return grow(b, strokeWidth / 512.0);
	}

	/** The ARGB colour at (x, y) in this node's user units, alpha 0 where it leaves the pixel; px is one device pixel in user units. */
	int colorAt(double x, double y, double px) {
		for (int i = 0; i + 3 < points.length; i += 2)
			if (near(x, y, points[i], points[i + 1], points[i + 2], points[i + 3], px)) return color(false);
		return 0;
	}

	/** Whether (x, y) lies within half the stroke width (at least about half a pixel) of the segment. */
	boolean near(double x, double y, int x1, int y1, int x2, int y2, double px) {
		double ax = x1 / 256.0, ay = y1 / 256.0, dx = x2 / 256.0 - ax, dy = y2 / 256.0 - ay;
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / len));
		double ex = ax + t * dx - x, ey = ay + t * dy - y, w = Math.max(strokeWidth / 512.0, px * 0.6);
		return ex * ex + ey * ey <= w * w;
	}

	/** The fill (or stroke) in effect, inherited up the tree. */
	int color(boolean fill) {
		for (SVGNode n = this; n != null; n = n.parent) {
			TinyColor c = fill ? n.fill : n.stroke;
			if (c != null) return c.value;
		}
		return fill ? 0xff000000 : 0;
	}

	static double[] grow(double[] b, double d) {
		b[0] -= d;
		b[1] -= d;
		b[2] += d;
		b[3] += d;
		return b;
	}
}
