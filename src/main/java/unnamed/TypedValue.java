package unnamed;

/**
 * A typed value of a Dpdl packet: its type name and its value (a String, or null while the packet
 * gives none).
 */
public class TypedValue {
	public String typeName;
	public Object value;

	public TypedValue(String type) {
		typeName = type;
	}

	public String getType() {
		return typeName;
	}
}
