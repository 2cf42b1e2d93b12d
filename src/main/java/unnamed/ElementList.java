package unnamed;

import java.util.Vector;

public final class ElementList {
	public String label;
	/**
	 * Holds only PendingEntry objects; get casts and fails on anything else.
	 */
	public Vector items = new Vector();
	public int count=0;
	
	public final void add(PendingEntry grp) {
		items.addElement(grp);
	}

	public final int size() {
		return items.size();
	}

	public final PendingEntry get(int idx) {
		return (PendingEntry) items.elementAt(idx);
	}
}
