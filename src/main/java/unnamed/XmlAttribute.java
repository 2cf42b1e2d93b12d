package unnamed;

/**
 * An attribute with a namespace, name and value, where a null namespace becomes "". toString gives
 * name="value", or {namespace}name="value" when the namespace is not empty.
 */
public final class XmlAttribute {
	public String namespace;
	public String name, value;
	
	public XmlAttribute(String namespace, String name, String value) {
		if (namespace == null) namespace = "";
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}
	
	public final String toString() {
		return new StringBuffer().append((!namespace.equals(""))?new StringBuffer().append("{").append(namespace).append("}").append(name).toString():name).append("=\"").append(value).append("\"").toString();
	}
}
