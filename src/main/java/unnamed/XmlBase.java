package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A node of the XML tree (the document itself, or the base of XmlNode): its children, each with its
 * type: 4 element, 128 text, 256 whitespace, 1 comment, 32 processing instruction, 2 doctype.
 */
public class XmlBase {

	private Vector children = new Vector();
	private Vector types = new Vector();

	/**
	 * Makes the element for a start tag; XmlNode hands the call up to its parent, so the root makes
	 * every node.
	 */
	public XmlNode createElement(String namespace, String name) {
		XmlNode node = new XmlNode();
		node.namespace = namespace;
		node.name = name;
		return node;
	}

	public String getName() {
		return null;
	}

	/**
	 * Reads children up to an end tag (16), which is left unread, or the end of the document (8).
	 */
	public void readFrom(ParseEventReader in) throws IOException {
		for (ParseEvent e = in.peekEvent(); e.type != 16 && e.type != 8; e = in.peekEvent()) {
			if (e.type == 64) {
				XmlNode child = createElement(e.getContent(), e.getKey());
				child.setParent(this);
				addChild(4, child);
				child.readFrom(in);
			} else {
				addChild(e.type, in.readEvent().text);
			}
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public void addChild(int type, Object child) {
		children.addElement(child);
		types.addElement(new Integer(type));
	}

	public Object getChild(int i) {
		return children.elementAt(i);
	}

	public int getType(int i) {
		return ((Integer) types.elementAt(i)).intValue();
	}

	public String getText(int i) {
		return (String) children.elementAt(i);
	}

	/**
	 * The text children, joined.
	 */
	public String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < getChildCount(); i++) {
			if (getType(i) == 128) {
				text.append(getText(i));
			}
		}
		return text.toString();
	}

	public void writeChildren(XmlNamespaceWriter out) throws IOException {
		for (int i = 0; i < getChildCount(); i++) {
			if (getType(i) == 4) {
				((XmlNode) getChild(i)).writeTo(out);
			} else {
				out.writeToken(getType(i), getText(i));
			}
		}
	}
}
