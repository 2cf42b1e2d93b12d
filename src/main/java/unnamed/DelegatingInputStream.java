package unnamed;

import java.io.InputStream;

/**
 * An InputStream over another one, which the subclass keeps; read(byte[]) goes through the
 * subclass's read(b, off, len).
 */
public abstract class DelegatingInputStream extends InputStream {

	public DelegatingInputStream(InputStream source) {
	}
}
