/*
 * Turns XML text into a flat list of events in one pass of parse, then replays them through
 * peekEvent and readEvent, so buildTree can hand the parser itself to XmlBase.readFrom. Namespace
 * bindings form a chain of Bindings that each xmlns attribute extends. Every start tag keeps the
 * chain in scope, and an end tag falls back to the chain of the tag still open beneath it.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A namespace-aware XML parser: parse turns the text into events (start tag 64, end tag 16, text
 * 128, whitespace 256, comment 1, processing instruction 32, doctype 2, end of document 8), which it
 * then serves as a ParseEventReader; buildTree reads them into the tree under root.
 */
public final class XmlParser extends ParseEventReader {

	public XmlBase root;

	private Vector events = new Vector();
	private int next;

	public void parse(XmlReader in) throws IOException {
		// Start tags not yet closed, innermost last; each end tag pairs with the last one and pops
		// it.
		Vector open = new Vector();
		Bindings context = Bindings.EMPTY;
		while (in.peek() != -1) {
			String text = in.readTo("<");
			if (text.length() > 0) {
				// Only all-whitespace text becomes 256; both kinds are entity-decoded, while CDATA
				// content below is not.
				events.addElement(new ParseEvent(text.trim().length() == 0 ? 256 : 128, DocumentView.decode(text)));
			}
			if (in.read() == -1) {
				break;
			}
			int c = in.peek();
			if (c == '/') {
				in.read();
				String qname = in.readPast(">").trim();
				XmlStartTag start = (XmlStartTag) open.lastElement();
				events.addElement(new XmlEndTag(16, start, namespaceOf(qname, context), localName(qname)));
				open.removeElementAt(open.size() - 1);
				// Restores the enclosing element's bindings, so an xmlns declared on the closed
				// tag stops applying.
				context = open.isEmpty() ? Bindings.EMPTY : ((XmlStartTag) open.lastElement()).context;
			} else if (c == '?') {
				in.read();
				events.addElement(new ParseEvent(32, in.readPast("?>")));
			} else if (c == '!') {
				in.read();
				if (in.peek() == '-') {
					in.readPast("--");
					events.addElement(new ParseEvent(1, in.readPast("-->").trim()));
				} else if (in.peek() == '[') {
					in.readPast("CDATA[");
					events.addElement(new ParseEvent(128, in.readPast("]]>")));
				} else {
					events.addElement(new ParseEvent(2, "<!" + in.readPast(">") + ">"));
				}
			} else {
				String qname = in.readTo(" \t\r\n/>");
				Vector names = new Vector(), values = new Vector();
				// Each pass reads a name, skips '=', then takes the next char as the quote and
				// reads to its match, so both ' and " work.
				for (in.skipSpace(); in.peek() != '/' && in.peek() != '>'; in.skipSpace()) {
					String name = in.readTo(" \t\r\n=").trim();
					in.skipSpace();
					in.read();
					in.skipSpace();
					String value = DocumentView.decode(in.readPast(String.valueOf((char) in.read())));
					if (name.equals("xmlns") || name.startsWith("xmlns:")) {
						// "xmlns:g" (length 7) binds prefix "g"; plain "xmlns" (length 5) binds
						// "", the default namespace.
						context = new Bindings(context, name.length() > 5 ? name.substring(6) : "", value);
					}
					names.addElement(name);
					values.addElement(value);
				}
				// Prefixes are resolved only after every attribute is read, so an xmlns declared
				// later on the same tag still applies; an unprefixed attribute gets namespace ""
				// rather than the default one.
				Vector attributes = new Vector();
				for (int i = 0; i < names.size(); i++) {
					String name = (String) names.elementAt(i);
					// xmlns declarations stay attributes under their whole name
					attributes.addElement(name.startsWith("xmlns") ? new XmlAttribute("", name, (String) values.elementAt(i))
							: new XmlAttribute(name.indexOf(':') < 0 ? "" : namespaceOf(name, context), localName(name), (String) values.elementAt(i)));
				}
				boolean empty = in.read() == '/';
				if (empty) {
					in.read();
				}
				XmlStartTag tag = new XmlStartTag(namespaceOf(qname, context), localName(qname), attributes, context, empty);
				events.addElement(tag);
				if (empty) {
					// A self-closing tag gets its end event at once and is never pushed, so its
					// bindings are dropped here.
					events.addElement(new XmlEndTag(16, tag, tag.namespace, tag.name));
					context = open.isEmpty() ? Bindings.EMPTY : ((XmlStartTag) open.lastElement()).context;
				} else {
					open.addElement(tag);
				}
			}
		}
		// readEvent never moves past this last event, so a reader that peeks at the end keeps
		// seeing 8 and stops.
		events.addElement(new ParseEvent(8, null));
	}

	public void buildTree() throws IOException {
		root = new XmlBase();
		root.readFrom(this);
	}

	public ParseEvent peekEvent() {
		return (ParseEvent) events.elementAt(next);
	}

	public ParseEvent readEvent() {
		ParseEvent e = peekEvent();
		if (next < events.size() - 1) {
			next++;
		}
		return e;
	}

	// the namespace bound to the name's prefix; an element without one is in the default namespace
	private static String namespaceOf(String qname, Bindings context) {
		int colon = qname.indexOf(':');
		return context.getValue(colon < 0 ? "" : qname.substring(0, colon));
	}

	/**
	 * With no colon, indexOf gives -1, so the whole name is kept.
	 */
	private static String localName(String qname) {
		return qname.substring(qname.indexOf(':') + 1);
	}
}
