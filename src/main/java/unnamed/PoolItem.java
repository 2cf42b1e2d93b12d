/*
 * Keeps reusable layout items on a synchronized singly linked free list: obtain takes one from the
 * list or allocates it, resets it and fills position, width, font and target, while recycle pushes
 * it back for later reuse.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class PoolItem {

	private PoolItem nextFree;
	
	public int flags = 0;
	public Font font = Font.getDefaultFont();
	public int anchor = 0;

	public int x, y;
	public int width;

	public String text;
	public Image icon;

	public int index = -1;
	public String label = null;

	public VectorPool target;
	public PageEntry owner;
	
	private static PoolItem pool;

	private PoolItem() {
	}

	private void reset() {
		this.flags = 0;
		this.icon = null;
		this.target = null;
		this.text = null;
		this.x = this.width = this.y = 0;
		this.font = Font.getDefaultFont();
		this.anchor = 0;
		this.index = -1;
		this.label = null;
	}

	public static PoolItem obtain(int x, int icon_flags, int y, int width, Font font, VectorPool target) {
		PoolItem entry = take();
		// Needed because a recycled entry still holds its old text, icon, index and label.
		entry.reset();
		entry.font = font;
		entry.x = x;
		entry.target = target;
		entry.y = y;
		entry.width = width;
		return entry;
	}

	private static synchronized PoolItem take() {
		PoolItem entry;
		if(pool != null) {
			entry = pool;
			// Pops the head; the popped entry's nextFree is overwritten when it is recycled again.
			pool = pool.nextFree;
		} else {
			entry = new PoolItem();
		}
		return entry;
	}

	public static synchronized void recycle(PoolItem entry) {
		// Pushes onto the head, so the most recently recycled entry is handed out first.
		entry.nextFree = pool;
		pool = entry;
	}

}
