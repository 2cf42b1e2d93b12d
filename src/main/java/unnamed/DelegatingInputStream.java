package unnamed;

import java.io.InputStream;

/**
 * An InputStream over another one; read(byte[]) goes through the subclass's read(b, off, len).
 */
public abstract class DelegatingInputStream extends InputStream {

	protected InputStream source;

	public DelegatingInputStream(InputStream source) {
		this.source = source;
	}
}
