package unnamed;

import java.util.Vector;

/**
 * Places the named chunks of a swapped packet: each chunk's data starts after the totals of the
 * chunks before it.
 */
public final class Swapper {

	// the offset of each item, -1 for an item that names no chunk
	public int[] regionOffsets;

	private Vector used;

	public Swapper(String service, StringStack spec, String[] items, Vector used, Vector fragmentIndex) {
		this.used = used;
		regionOffsets = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			regionOffsets[i] = -1;
			int offset = 0;
			for (int c = 0; c < spec.count; c++) {
				if (spec.entries[c].name.equals(items[i])) {
					regionOffsets[i] = offset;
					break;
				}
				offset += spec.entries[c].total;
			}
		}
	}

	/**
	 * Marks the chunk as in use.
	 */
	public void processChunk(String chunk) {
		used.addElement(chunk);
	}
}
