package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One CHUNK of a Dpdl packet: its id, sizes and named fields.
 */
public final class ChunkDef {

	public String name;
	public byte chunkId;
	public int id, size, count, total, fieldCount;
	public boolean sizeDeclared;

	public String[] contentNames;
	public boolean[] assigned;
	public byte[] tags;
	public int[] sizes;
	public Attribute[] fields;
	public TypedValue[] values;
	// field name -> type name
	public Hashtable types = new Hashtable();

	public ChunkDef(String name, Object top) {
		this.name = name;
	}

	/** Takes the three names of "struct BTree a b c"; nothing reads them. */
	public void setFields(String a, String b, String c) {
	}

	public void setContentNames(Vector names) {
		contentNames = new String[count];
		names.copyInto(contentNames);
		assigned = new boolean[count];
		tags = new byte[count];
		sizes = new int[count];
		fields = new Attribute[count];
		values = new TypedValue[count];
	}

	public void setField(int i, String typeName, String fieldName) {
		fields[i] = new Attribute(fieldName, typeName);
		types.put(fieldName, typeName);
		if (i >= fieldCount) {
			fieldCount = i + 1;
		}
	}

	public int getPrefixLength() {
		return name.length();
	}
}
