package unnamed;

/**
 * zlib's inflate for ZStreamState: the inflating itself is handed to java.util.zip.Inflater.
 */
public final class Inflater {

	private java.util.zip.Inflater zip;

	public int init(ZStreamState z, int windowBits) {
		// a negative window means raw deflate data without the zlib header
		zip = new java.util.zip.Inflater(windowBits < 0);
		return 0;
	}

	/**
	 * Inflates z.input[next_in..] into z.output[next_out..]: 0 ok, 1 stream end, -5 no progress,
	 * -3 data error (z.message tells why).
	 */
	public static int inflate(ZStreamState z, int flush) {
		java.util.zip.Inflater zip = z.inflater.zip;
		if (zip.needsInput() && z.avail_in > 0) {
			zip.setInput(z.input, z.next_in, z.avail_in);
		}
		int before = zip.getRemaining();
		int n;
		try {
			n = zip.inflate(z.output, z.next_out, z.avail_out);
		} catch (java.util.zip.DataFormatException e) {
			z.message = e.getMessage();
			return -3;
		}
		int used = before - zip.getRemaining();
		z.next_in += used;
		z.avail_in -= used;
		z.total_in += used;
		z.next_out += n;
		z.avail_out -= n;
		z.total_out += n;
		if (zip.finished()) {
			return 1;
		}
		return (used == 0 && n == 0) ? -5 : 0;
	}
}
