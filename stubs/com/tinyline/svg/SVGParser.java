// Stand-in for TinyLine's com.tinyline.svg.SVGParser (the TinyLine SVG library is served by no registry).
package com.tinyline.svg;

import com.tinyline.tiny2d.TinyColor;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyTransform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SVG text (UTF-8) into a document's tree: elements, attributes, text, comments and entities; skips &lt;?..?&gt;
 * and &lt;!DOCTYPE&gt; (no CDATA, no internal DTD). Kept: id, viewBox/width/height, x/y/width/height, x1..y2, points,
 * fill/stroke/stroke-width, transform (translate/scale/rotate/matrix) and xlink:href; colours are the 16 HTML names,
 * #rgb, #rrggbb and none. rect, line, polyline/polygon, image and text become shapes, anything else a group.
 */
public class SVGParser {
	private static final Pattern TAG = Pattern.compile("<([\\w:.-]+)((?:\\s+[\\w:.-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>");
	private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
	private static final Pattern OP = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");
	private static final String[] NAMES = {"black", "000000", "silver", "c0c0c0", "gray", "808080", "white", "ffffff",
		"maroon", "800000", "red", "ff0000", "purple", "800080", "fuchsia", "ff00ff", "green", "008000", "lime", "00ff00",
		"olive", "808000", "yellow", "ffff00", "navy", "000080", "blue", "0000ff", "teal", "008080", "aqua", "00ffff"};
	private SVGAttr attr;

	public SVGParser(SVGAttr attr) {
		this.attr = attr;
	}

	/** Fills doc (whose root is the &lt;svg&gt; element) from the stream. */
	public void load(SVGDocument doc, InputStream in) throws IOException {
		if (in == null) throw new IOException("SVG not found");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		String s = bytes.toString("UTF-8");
		SVGSVGElem root = (SVGSVGElem) doc.root;
		root.viewBox = new SVGRect();
		root.viewBox.width = attr.width << 8;
		root.viewBox.height = attr.height << 8;
		SVGNode cur = null;
		Matcher m = TAG.matcher(s);
		for (int i = 0, j; (j = s.indexOf('<', i)) >= 0;) {
			if (cur instanceof SVGTextElem) {
				SVGTextElem t = (SVGTextElem) cur;
				t.str = new TinyString(((t.str == null ? "" : new String(t.str.data)) + text(s.substring(i, j))).toCharArray());
			}
			if (s.startsWith("<!--", j)) i = s.indexOf("-->", j) + 3;
			else if (s.startsWith("<?", j)) i = s.indexOf("?>", j) + 2;
			else if (s.startsWith("</", j) || s.startsWith("<!", j)) {
				if (s.charAt(j + 1) == '/') cur = cur.parent;
				i = s.indexOf('>', j) + 1;
			} else if (m.region(j, s.length()).lookingAt()) {
				SVGNode n = cur == null ? root : element(m.group(1));
				n.tag = m.group(1);
				boolean viewBox = m.group(2).contains("viewBox");
				for (Matcher a = ATTR.matcher(m.group(2)); a.find();)
					set(n, a.group(1), text(a.group(2) != null ? a.group(2) : a.group(3)).trim(), viewBox);
				if (cur != null) cur.addChild(n, cur.children.count);
				if (m.group(3).isEmpty()) cur = n;
				i = m.end();
			} else throw new IOException("Not in SVGT format");
			if (i < j) throw new IOException("Not in SVGT format");
		}
	}

	/**
	 * In this stub only rect, line, text and image get shape classes; circle, ellipse, path and
	 * other shapes become groups that paint nothing themselves, unlike TinyLine, which draws the
	 * SVG Tiny shapes.
	 */
	private static SVGNode element(String tag) {
		return tag.equals("rect") ? new SVGRectElem() : tag.equals("line") ? new SVGLineElem() : tag.equals("text")
			? new SVGTextElem() : tag.equals("image") ? new SVGImageElem() : (SVGNode) new SVGGroupElem();
	}

	/** Sets one attribute; a root's width and height count only when it has no viewBox. */
	private static void set(SVGNode n, String name, String v, boolean viewBox) {
		if (name.equals("id")) n.id = new TinyString(v.toCharArray());
		else if (name.equals("fill")) n.fill = color(v);
		else if (name.equals("stroke")) n.stroke = color(v);
		else if (name.equals("stroke-width")) n.strokeWidth = fixed(v);
		else if (name.equals("transform")) n.transform = transform(v);
		else if (name.equals("points")) {
			int[] p = numbers(v);
			n.points = p;
			if (n.tag.equals("polygon") && p.length > 1) {
				n.points = java.util.Arrays.copyOf(p, p.length + 2);
				n.points[p.length] = p[0];
				n.points[p.length + 1] = p[1];
			}
		} else if (name.equals("xlink:href") && n instanceof SVGGroupElem) ((SVGGroupElem) n).xlink_href = new TinyString(v.toCharArray());
		else if (name.equals("xlink:href") && n instanceof SVGImageElem) ((SVGImageElem) n).href = new TinyString(v.toCharArray());
		else if (n instanceof SVGSVGElem) {
			SVGRect box = ((SVGSVGElem) n).viewBox;
			if (name.equals("viewBox")) {
				int[] p = numbers(v);
				box.x = p[0]; box.y = p[1]; box.width = p[2]; box.height = p[3];
			} else if (name.equals("width") && !viewBox && !v.endsWith("%")) box.width = fixed(v);
			else if (name.equals("height") && !viewBox && !v.endsWith("%")) box.height = fixed(v);
		} else if (n instanceof SVGRectElem) {
			SVGRectElem r = (SVGRectElem) n;
			if (name.equals("x")) r.x = fixed(v);
			else if (name.equals("y")) r.y = fixed(v);
			else if (name.equals("width")) r.width = fixed(v);
			else if (name.equals("height")) r.height = fixed(v);
		} else if (n instanceof SVGImageElem) {
			SVGImageElem r = (SVGImageElem) n;
			if (name.equals("x")) r.x = fixed(v);
			else if (name.equals("y")) r.y = fixed(v);
			else if (name.equals("width")) r.width = fixed(v);
			else if (name.equals("height")) r.height = fixed(v);
		} else if (n instanceof SVGTextElem) {
			if (name.equals("x")) ((SVGTextElem) n).x = fixed(v);
			else if (name.equals("y")) ((SVGTextElem) n).y = fixed(v);
		} else if (n instanceof SVGLineElem) {
			SVGLineElem l = (SVGLineElem) n;
			if (name.equals("x1")) l.x1 = fixed(v);
			else if (name.equals("y1")) l.y1 = fixed(v);
			else if (name.equals("x2")) l.x2 = fixed(v);
			else if (name.equals("y2")) l.y2 = fixed(v);
		}
	}

	private static TinyColor color(String v) {
		if (v.equals("none")) return new TinyColor(0);
		for (int i = 0; i < NAMES.length; i += 2)
			if (NAMES[i].equals(v)) v = "#" + NAMES[i + 1];
		if (v.length() == 4) v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
		return new TinyColor(0xff000000 | Integer.parseInt(v.substring(1), 16));
	}

	private static TinyTransform transform(String v) {
		TinyTransform t = new TinyTransform();
		for (Matcher m = OP.matcher(v); m.find();) {
			double[] p = new double[6];
			int[] q = numbers(m.group(2));
			for (int i = 0; i < q.length && i < 6; i++)
				p[i] = q[i] / 256.0;
			TinyTransform o = new TinyTransform();
			String op = m.group(1);
			if (op.equals("translate")) {
				o.e = p[0];
				o.f = p[1];
			} else if (op.equals("scale")) {
				o.a = p[0];
				o.d = q.length > 1 ? p[1] : p[0];
			} else if (op.equals("rotate")) o.setRotate(q[0], q.length > 2 ? q[1] : 0, q.length > 2 ? q[2] : 0);
			else if (op.equals("matrix")) {
				o.a = p[0]; o.b = p[1]; o.c = p[2]; o.d = p[3]; o.e = p[4]; o.f = p[5];
			}
			t = SVGRaster.mul(t, o);
		}
		return t;
	}

	/** The numbers of a list (spaces or commas between), fixed point. */
	private static int[] numbers(String v) {
		String[] s = v.trim().split("[\\s,]+");
		int[] p = new int[s[0].isEmpty() ? 0 : s.length];
		for (int i = 0; i < p.length; i++)
			p[i] = fixed(s[i]);
		return p;
	}

	private static int fixed(String v) {
		return (int) Math.round(Double.parseDouble(v.replaceAll("[a-z%]+$", "")) * 256);
	}

	/** Replaces the five XML entities and character references. */
	private static String text(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int e = s.charAt(i) == '&' ? s.indexOf(';', i) : -1;
			if (e < 0) {
				b.append(s.charAt(i));
				continue;
			}
			String r = s.substring(i + 1, e);
			b.append(r.equals("amp") ? "&" : r.equals("lt") ? "<" : r.equals("gt") ? ">" : r.equals("quot") ? "\""
				: r.equals("apos") ? "'" : String.valueOf((char) (r.startsWith("#x") ? Integer.parseInt(r.substring(2), 16)
				: Integer.parseInt(r.substring(1)))));
			i = e;
		}
		return b.toString();
	}
}
