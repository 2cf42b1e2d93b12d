package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * An XML element that reads itself from a ParseEventReader, from a start tag to its matching
 * closing event. It writes its name, attributes and children to an XmlNamespaceWriter. XmlBase
 * handles the children. New elements are created through the parent when one is set, otherwise
 * through XmlBase.
 */
public final class XmlNode extends XmlBase {
	public String namespace;
	public String name;
	public Vector attributes;
	public XmlBase parent;
	public Bindings context;
	
	public final XmlNode createElement(String namespace, String name) {
		if (parent == null) {
			return super.createElement(namespace, name);
		} else {
			return parent.createElement(namespace, name);
		}
	}
	
	public final XmlAttribute getAttributeAt(int i) {
		return (XmlAttribute)attributes.elementAt(i);
	}
	
	public final XmlAttribute getAttributeByName(String name) {
		return findAttribute("", name);
	}
	
	/**
	 * A null ns matches any namespace. getAttributeByName passes "", so it finds only attributes
	 * with an empty namespace.
	 */
	private XmlAttribute findAttribute(String ns, String name) {
		for (int i = 0, n = getAttributeCount(); i < n; ++i) {
			XmlAttribute a = getAttributeAt(i);
			if (name.equals(a.name) && (ns == null || ns.equals(a.namespace))) {
				return a;
			}
		}
		return null;
	}
	
	public final int getAttributeCount() {
		return (attributes == null)? 0: attributes.size();
	}
	
	public final String getName() {
		return name;
	}
	
	/**
	 * The next event must be a start tag, or the cast fails. After the children, an event of type
	 * 16 matching the tag's namespace and name is required.
	 */
	public final void readFrom(ParseEventReader in)
	throws IOException {
		XmlStartTag tag = (XmlStartTag)in.readEvent();
		
		this.name = tag.name;
		this.namespace = tag.namespace;
		this.attributes = tag.attributes;
		this.context = tag.context;
		
		super.readFrom(in);

		// an element that is not self-closing and has no children gets an empty text child
		if (tag != null && !tag.selfClosing && getChildCount() == 0) {
			addChild(256, "");
		}
		in.expectEvent(16, tag.namespace, tag.name);
	}

	public final void setParent(XmlBase parent) {
		this.parent = parent;
		if (bindParent(parent) != this) {
			throw new RuntimeException("init must return this");
		}
	}

	private XmlNode bindParent(XmlBase parent) {
		this.parent = parent;
		return this;
	}

	public final void writeTo(XmlNamespaceWriter out)
	throws IOException {
		out.writeQualifiedName(context, namespace, name);

		for (int i = 0, n = getAttributeCount(); i < n; ++i) {
			XmlAttribute as = getAttributeAt(i);
			out.writeAttributeNs(as.namespace, as.name, as.value);	
		}
		
		writeChildren(out);
		out.endElement();
	}
}
