/*
 * Represents one location step of an XPath-style path and applies it to a set of nodes. The
 * constructor parses the step text into an axis, a node name, an optional namespace prefix and an
 * optional bracket predicate. select then maps a vector of context nodes to matching children,
 * descendants, text or attribute values, and passes the combined result through VectorFilter with
 * the predicate text. Children of type 4 are cast to XmlNode, and text() and attribute selections
 * yield strings rather than nodes.
 */
package unnamed;

import java.util.Vector;

public final class XPathStep
{
    public String axis;
    public String nodeName;
    public String prefix;
    /**
     * Text inside the outermost brackets, or null when the step has none.
     */
    public String predicatePosition;
    public XPathContext context;
    
    private void parseStep(final String s) {
        String rest = s;
        if (rest.indexOf("::") == -1) {
            if (!rest.startsWith("@")) {
                this.axis = "child";
            }
            else {
                this.axis = "attribute";
                rest = new String(rest.toCharArray(), 1, rest.length() - 1);
            }
        }
        else {
            final int axisEnd;
            if ((axisEnd = rest.indexOf("::")) != -1) {
                this.axis = new String(rest.toCharArray(), 0, axisEnd);
                rest = new String(rest.toCharArray(), axisEnd + 2, rest.length() - axisEnd - 2);
            }
        }
        final int bracket;
        if ((bracket = rest.indexOf("[")) != -1) {
            this.nodeName = new String(rest.toCharArray(), 0, bracket);
            rest = new String(rest.toCharArray(), bracket + 1, rest.length() - bracket - 1);
            this.predicatePosition = new String(rest.toCharArray(), 0, rest.lastIndexOf(']'));
        }
        else {
            this.nodeName = rest;
        }
        final int colon;
        // The prefix is split off after the predicate is removed, so a colon inside the predicate
        // is not counted.
        if ((colon = this.nodeName.indexOf(":")) != -1) {
            this.prefix = new String(this.nodeName.toCharArray(), 0, colon);
            this.nodeName = new String(this.nodeName.toCharArray(), colon + 1, this.nodeName.length() - colon - 1);
        }
    }
    
    public XPathStep(final String s, final XPathContext context) {
        this.parseStep(s);
        this.context = context;
    }
    
    /**
     * Axes other than child, descendant and attribute select nothing, so VectorFilter receives an
     * empty vector.
     */
    public final Vector select(final Vector vector) {
        final Vector selected = new Vector();
        final int size = vector.size();
        if (this.axis.equals("child") || this.axis.equals("descendant")) {
            for (int i = 0; i < size; ++i) {
                final XmlBase parent = (XmlBase)vector.elementAt(i);
                final int childCount = parent.getChildCount();
                for (int j = 0; j < childCount; ++j) {
                    if (parent.getType(j) == 4) {
                        final XmlBase child = (XmlBase)parent.getChild(j);
                        final String name = child.getName();
                        String childPrefix = null;
                        // The child's prefix is looked up from its namespace in its own context,
                        // and only when the step names a prefix; a step without a prefix matches
                        // any namespace.
                        if (this.prefix != null) {
                            childPrefix = ((XmlNode)child).context.findName(((XmlNode)child).namespace);
                        }
                        if (this.nodeName.equals("*") || this.nodeName.equals(name) || this.nodeName.equals("node()")) {
                            if ((this.prefix != null && this.prefix.equals(childPrefix)) || this.prefix == null) {
                                selected.addElement(child);
                            }
                        }
                        else if (this.nodeName.equals("text()")) {
                            selected.addElement(child.getText());
                        }
                        // For the descendant axis, each child's whole subtree is appended after
                        // it. collectDescendants matches only by name or *, not by prefix, node()
                        // or text().
                        if (this.axis.equals("descendant")) {
                            final Vector descendants = this.collectDescendants(child);
                            for (int k = 0; k < descendants.size(); ++k) {
                                selected.addElement(descendants.elementAt(k));
                            }
                        }
                    }
                    else if (parent.getType(j) == 128 && this.nodeName.equals("text()")) {
                        selected.addElement(parent.getText(j));
                    }
                }
            }
        }
        if (this.axis.equals("attribute")) {
            for (int k = 0; k < size; ++k) {
                final XmlBase node;
                if ((node = (XmlBase)vector.elementAt(k)) instanceof XmlNode) {
                    final XmlAttribute attribute;
                    if ((attribute = ((XmlNode)node).getAttributeByName(this.nodeName)) != null) {
                        // The attribute's value string is selected, not the attribute object;
                        // context entries that are not XmlNode are skipped.
                        selected.addElement(attribute.value);
                    }
                }
            }
        }
        // The predicate text, which may be null, is handed to VectorFilter with the selection
        // gathered from all context nodes, so any filtering works on that combined list.
        return new VectorFilter(selected, this.predicatePosition).items;
    }
    
    /**
     * Returns the matching type-4 nodes under parent in document order, each node ahead of its own
     * descendants. It compares the name field and ignores the prefix.
     */
    private Vector collectDescendants(final XmlBase parent) {
        final Vector vector = new Vector();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            if (parent.getType(i) == 4) {
                final XmlBase child = (XmlBase)parent.getChild(i);
                final String name = ((XmlNode)child).name;
                if (this.nodeName.equals("*") || this.nodeName.equals(name)) {
                    vector.addElement(child);
                }
                final Vector descendants = this.collectDescendants(child);
                final XmlBase[] array = new XmlBase[descendants.size()];
                descendants.copyInto(array);
                for (int j = 0; j < array.length; ++j) {
                    vector.addElement(array[j]);
                }
            }
        }
        return vector;
    }
}
