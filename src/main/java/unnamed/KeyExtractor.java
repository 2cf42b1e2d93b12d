/*
 * Turns one side of a VectorFilter comparison into a string for each node. Plain text yields
 * itself for every node. Text starting with "@" yields the named attribute of an XmlNode, or ""
 * when the node is not an XmlNode or lacks that attribute.
 */
package unnamed;

public final class KeyExtractor {
    public String text = null;
    public String attribute = null;

    public KeyExtractor(VectorFilter filter, String text) {
        this.text = text;
        // a leading '@' refers to an attribute of the node
        if (text.startsWith("@")) {
            attribute = new String(text.toCharArray(), 1, text.length() - 1);
        }
    }

    public final String extract(Object node) {
        if (attribute == null) {
            return text;
        }

        String value;
        if (node instanceof XmlNode) {
            XmlAttribute attr = ((XmlNode) node).getAttributeByName(attribute);
            value = (attr != null) ? attr.value : "";
        } else {
            value = "";
        }

        return value;
    }
}
