package unnamed;

import java.util.Vector;

public final class HtmlForm {
	public String action;
	/**
	 * Holds only PageEntry objects; get casts and fails on anything else.
	 */
	public Vector items = new Vector();
	public int count=0;
	
	public final void add(PageEntry entry) {
		items.addElement(entry);
	}

	public final int size() {
		return items.size();
	}

	public final PageEntry get(int idx) {
		return (PageEntry) items.elementAt(idx);
	}
}
