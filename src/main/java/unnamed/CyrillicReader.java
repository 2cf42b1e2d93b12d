package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Turns single bytes into chars: non-negative bytes pass through unchanged, two byte values map to
 * U+0401 and U+0451, and other high bytes map into the U+0400 block.
 */
public final class CyrillicReader extends Reader {
	private InputStream is;
	public CyrillicReader(InputStream is) {
		this.is = is;
	}
	
	/**
	 * For example, byte -64 gives ((0x40 - 0x30) | 0x400) = U+0410. The method returns the byte
	 * count, or -1 with nothing written at end of stream.
	 */
	public final int read(char[] cbuf, int off, int len) throws IOException {
		int result, b;
		byte buffer[] = new byte[len];
		result = is.read(buffer, 0, len);
		for (int i = 0; i < result; ++i) {
			if ((b = buffer[i]) >= 0) cbuf[off++] = (char)b;
			else if (b == -88) cbuf[off++] = '\u0401';
			else if (b == -72) cbuf[off++] = '\u0451';
			else cbuf[off++] = (char)(((b & 0x7f) - 0x30) | 0x0400);
		}
		return result;
	}
	
	public final void close() throws IOException {
		is.close();
	}
}
