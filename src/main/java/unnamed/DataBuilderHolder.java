package unnamed;

/**
 * The results of the last Dpdl packet swapped in: one name/value map per parsed class.
 */
public final class DataBuilderHolder {
	public static DataBuilderHolder instance;
	private static int count;
	public NameValueMap[] entries;

	public static int getCount() {
		return count;
	}

	/** A holder used again: the count is that of its own entries. */
	public void resetCount() {
		count = entries == null ? 0 : entries.length;
	}

	public static void reset() {
		count = 0;
	}

	public void setData(SegmentSet set) {
		entries = new NameValueMap[set.segmentArray.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = set.segmentArray[i].map;
		}
		instance = this;
		count = entries.length;
	}
}
