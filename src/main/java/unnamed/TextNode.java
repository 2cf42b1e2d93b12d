/*
 * A TypedValue with a label; the one-argument constructor passes it to super and leaves label
 * null.
 */
package unnamed;

public final class TextNode extends TypedValue {
    public String label;

    public TextNode(String label) {
        super(label);
    }

    public TextNode(String type, String label) {
        super(type);
        this.label = label;
    }
}
