package unnamed;

import java.util.Vector;

/** An XML element as DocumentView reads it. */
public final class Element {
	public String tag;
	/** Attribute list; null when there are none */
	public Vector attributes;
	/** the trimmed text, or null when there is none */
	public String content;
	/** child Elements; null when there are none */
	public Vector children;

	public Element(String tag) {
		this.tag = tag;
	}

	/** The name attribute, or else the tag. */
	public final String getName() {
		Attribute name = getAttribute("name");
		return name != null ? name.value : tag;
	}

	public final Attribute getAttribute(String name) {
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			Attribute a = (Attribute) attributes.elementAt(i);
			if (a.name.equals(name))
				return a;
		}
		return null;
	}

	public final void addChild(Element child) {
		if (children == null)
			children = new Vector();
		children.addElement(child);
	}
}
