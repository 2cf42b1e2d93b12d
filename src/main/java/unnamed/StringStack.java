package unnamed;

import java.util.Vector;

/**
 * The stack of objects and fields a Dpdl packet declares, and the chunks recorded over it.
 */
public final class StringStack {

	public Vector names = new Vector();

	public int count;

	public ChunkDef[] entries;

	public void push(String name) {
		names.addElement(name);
	}

	public void pushKey(String name) {
		push(name);
	}

	public void reset() {
		names.removeAllElements();
		count = 0;
		entries = null;
	}

	public Object peek() {
		return names.isEmpty() ? null : names.lastElement();
	}

	public void setItems(int count, ChunkDef[] entries) {
		this.count = count;
		this.entries = entries;
	}
}
