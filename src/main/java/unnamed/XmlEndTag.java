package unnamed;

/**
 * An explicit end tag.
 */

public class XmlEndTag extends ParseEvent {

    public String tagName;

    // the element this tag closes
    public XmlStartTag element;

    /**
     * The namespace URI
     */
    public String namespaceUri;


    public XmlEndTag(int ndx, XmlStartTag tagElement, String ns, String tn) {
        // Content is passed as null; getContent returns the namespace URI instead.
        super(ndx, null);
        this.element = tagElement;
        // A null namespace is stored as "", so getContent never returns null.
        this.namespaceUri = ns==null ? "" : ns;
        this.tagName=tn;
    }

    /**
     * Returns the local name
     */
    public final String getKey() {
        return tagName;
    }

    /**
     * Returns the namespace URI
     */
    public final String getContent() {
        return namespaceUri;
    }

    public String toString(){
        return "EndTag </" + tagName + ">";
    }

}
