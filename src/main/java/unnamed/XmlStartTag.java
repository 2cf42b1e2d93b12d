package unnamed;

import java.util.Vector;

/**
 * A start tag: the element's namespace and local name, its XmlAttributes and the namespace bindings
 * in scope.
 */
public final class XmlStartTag extends ParseEvent {

	public String name, namespace;
	public Vector attributes;
	public Bindings context;
	public boolean selfClosing;

	public XmlStartTag(String namespace, String name, Vector attributes, Bindings context, boolean selfClosing) {
		super(64, null);
		this.namespace = namespace;
		this.name = name;
		this.attributes = attributes;
		this.context = context;
		this.selfClosing = selfClosing;
	}

	public String getKey() {
		return name;
	}

	public String getContent() {
		return namespace;
	}
}
