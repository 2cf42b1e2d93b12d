/*
 * Reads the whole input into one string, then walks it tag by tag, building an Element tree. Text
 * between tags is decoded, trimmed and joined with a space onto the element currently open. A
 * stack keeps the parents of the open elements, and getRoot parses only once, reusing the cached
 * root afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;
import java.util.Vector;

/**
 * A small XML reader: elements, attributes in " or ', self-closing tags and trimmed text with the
 * five standard entities; skips <?..?>, <!--..--> and DOCTYPE. A missing resource gives an empty
 * root.
 */
public final class DocumentView {
	private Reader in;
	private Element root;

	public DocumentView(Reader in) {
		this.in = in;
	}

	public DocumentView(String resourcePath) {
		InputStream s = getClass().getResourceAsStream(resourcePath);
		try {
			if (s != null)
				in = new InputStreamReader(s, "UTF-8");
		} catch (IOException e) {
		}
	}

	public final Element getRoot() {
		return root != null ? root : parse();
	}

	public final Element parse() {
		String s = readAll();
		// The holder collects the top-level elements, so the tree needs no special case for the
		// first tag.
		Element holder = new Element("");
		Element current = holder;
		Stack parents = new Stack();
		int i = 0;
		while (i < s.length()) {
			int lt = s.indexOf('<', i);
			if (lt < 0)
				lt = s.length();
			addText(current, s.substring(i, lt));
			if (lt == s.length())
				break;
			if (s.startsWith("<!--", lt)) {
				i = s.indexOf("-->", lt) + 3;
				continue;
			}
			int gt = s.indexOf('>', lt);
			String tag = s.substring(lt + 1, gt);
			i = gt + 1;
			if (tag.startsWith("?") || tag.startsWith("!"))
				continue;
			if (tag.startsWith("/")) {
				// A closing tag pops the stack without checking its name against the open element.
				current = (Element) parents.pop();
				continue;
			}
			boolean empty = tag.endsWith("/");
			// A self-closing tag is added as a child but never pushed, so later text and tags stay
			// with the current element.
			Element e = parseTag(empty ? tag.substring(0, tag.length() - 1) : tag);
			current.addChild(e);
			if (!empty) {
				parents.push(current);
				current = e;
			}
		}
		// Only the first top-level element becomes root; when there is none, the holder with its
		// empty tag is returned.
		root = holder.children != null ? (Element) holder.children.elementAt(0) : holder;
		return root;
	}

	private String readAll() {
		StringBuffer b = new StringBuffer();
		try {
			if (in != null) {
				for (int c; (c = in.read()) >= 0;)
					b.append((char) c);
				in.close();
			}
		} catch (IOException e) {
		}
		return b.toString();
	}

	private static Element parseTag(String t) {
		int i = 0;
		while (i < t.length() && t.charAt(i) > ' ')
			i++;
		Element e = new Element(t.substring(0, i));
		// Each '=' starts one attribute whose name is the trimmed text since the last value; the
		// value runs to the next copy of whichever quote opens it, so x="1" y='2' yields x=1 and
		// y=2.
		for (int eq; (eq = t.indexOf('=', i)) >= 0;) {
			int q = eq + 1;
			while (t.charAt(q) <= ' ')
				q++;
			int end = t.indexOf(t.charAt(q), q + 1);
			if (e.attributes == null)
				e.attributes = new Vector();
			e.attributes.addElement(new Attribute(t.substring(i, eq).trim(), decode(t.substring(q + 1, end))));
			i = end + 1;
		}
		return e;
	}

	private static void addText(Element e, String raw) {
		String text = decode(raw).trim();
		if (text.length() > 0)
			e.content = e.content == null ? text : e.content + " " + text;
	}

	/** Replaces the five XML entities and nbsp (for BrowserScreen's pages); any other stays as written. */
	static String decode(String s) {
		int a = s.indexOf('&');
		int b = s.indexOf(';', a + 1);
		if (a < 0 || b < 0)
			return s;
		String name = s.substring(a + 1, b);
		String c = name.equals("lt") ? "<" : name.equals("gt") ? ">" : name.equals("amp") ? "&"
				: name.equals("quot") ? "\"" : name.equals("apos") ? "'" : name.equals("nbsp") ? " "
				: s.substring(a, b + 1);
		// Only the rest after an entity is decoded again, so "&amp;lt;" becomes "&lt;" and not
		// "<".
		return s.substring(0, a) + c + decode(s.substring(b + 1));
	}
}
