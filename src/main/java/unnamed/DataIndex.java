package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The result of one parsed Dpdl class: its variables by name, each holding its value or, while the
 * packet gives none, its type.
 */
public final class DataIndex {
	public NameValueMap map;

	private Object[] varValues;
	private Hashtable members;
	private String[] varNames;

	public DataIndex(String parentName, Object[] varValues, Hashtable memberTable, Hashtable members, String[] varNames,
			TextNode classNode, Hashtable typeTable, int index, String[] paramNames, int[] matching) {
		this.varValues = varValues;
		this.members = members;
		this.varNames = varNames;
	}

	/** varNames and varValues follow the order of members' keys (ClassDefinition.dumpDefinition). */
	public void build() {
		map = new NameValueMap();
		map.keys = varNames;
		map.values = new Object[varNames.length];
		map.size = varNames.length;
		map.defaultValue = "null";
		Enumeration e = members.keys();
		for (int i = 0; i < map.size; i++) {
			Object type = ((TypedValue) e.nextElement()).getType();
			map.values[i] = varValues[i] != null ? varValues[i] : type;
		}
	}
}
