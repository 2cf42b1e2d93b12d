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


    public XmlEndTag(int type, XmlStartTag start, String namespace, String name) {
        // Content is passed as null; getContent returns the namespace URI instead.
        super(type, null);
        this.element = start;
        // A null namespace is stored as "", so getContent never returns null.
        this.namespaceUri = namespace==null ? "" : namespace;
        this.tagName=name;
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
