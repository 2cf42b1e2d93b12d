/*
 * Base parse event carrying a type code and text. Its key and content are null, and getValues
 * throws, so getCount also throws unless a subclass overrides getValues.
 */
package unnamed;

public class ParseEvent {
    public int type;

    public String text;

    public int index = -1;

    public ParseEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public final int getCount() {
        java.util.Vector values = getValues();
        return (values == null) ? 0 : values.size();
    }

    public java.util.Vector getValues() {
        throw new RuntimeException("Method not supported for the given event type!");
    }

    public String getKey() {
        return null;
    }

    public String getContent() {
        return null;
    }

    public String toString() {
        return "ParseEvent type=" + type + " text='" + text + "'";
    }
}
