// Stand-in for TinyLine's com.tinyline.svg.SVGDocument (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyRect;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyVector;

/** A parsed SVG document: its tree, its links. The stand-in runs no animation and resolves no SMIL event. */
public class SVGDocument {
	public static SVGNode defaultFont;
	public SVGNode root;
	public int nActiveAnimations;
	public TinyVector animTargets = new TinyVector(4);
	public AnimationCallback acb;
	public TinyVector linkTargets = new TinyVector(4);
	public int linkIndex;

	/** The document's first &lt;font&gt; element (the stand-in draws no glyphs, so any family takes it); null for a null document. */
	public static SVGNode getFont(SVGDocument doc, TinyString family) {
		return doc == null ? null : first(doc.root, "font");
	}

	private static SVGNode first(SVGNode n, String tag) {
		if (tag.equals(n.tag)) return n;
		for (int i = 0; i < n.children.count; i++) {
			SVGNode f = first((SVGNode) n.children.data[i], tag);
			if (f != null) return f;
		}
		return null;
	}

	/** A new unattached element: 17 image, 18 line, 27 rect, 32 text; any other number gives a group. */
	public SVGNode createElement(int type) {
		return type == 17 ? new SVGImageElem() : type == 18 ? new SVGLineElem() : type == 27 ? new SVGRectElem()
			: type == 32 ? new SVGTextElem() : (SVGNode) new SVGGroupElem();
	}

	/** No animation: nothing changes, so the area to redraw is empty. */
	public TinyRect animate(int ticks) {
		return new TinyRect();
	}

	public void addAnimations(SVGNode node) {
	}

	/** Appends the links (&lt;a&gt; groups) under node, in document order. */
	public void addLinks(SVGNode node) {
		if (node instanceof SVGGroupElem && ((SVGGroupElem) node).xlink_href != null) linkTargets.addElement(node);
		for (int i = 0; i < node.children.count; i++)
			addLinks((SVGNode) node.children.data[i]);
	}

	public boolean resolveEventBased(TinyString event) {
		return false;
	}

	public boolean resolveLinkBased(TinyString fragment) {
		return false;
	}

	public boolean isZoomAndPanAnable() {
		return true;
	}
}
