package unnamed;

/**
 * The pending output of a deflating stream. Nothing deflates (InflaterStream sets deflating=false),
 * so flush only reports the stream state error.
 */
public final class DeflateState {

	public int pending, pendingOut, noHeader;

	public byte[] pendingBuf;

	public int flush(ZStreamState z, int f) {
		return -2;
	}
}
