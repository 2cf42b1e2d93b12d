/*
 * Collects written values in an in-memory byte buffer, with the int and UTF writers turning
 * IOException into FileSystemException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataByteStream extends ByteArrayOutputStream {
	
	/**
	 * Wraps this same object, so its writes append to the buffer alongside write(byte[]).
	 */
	public DataOutputStream data = new DataOutputStream(this);
	
	public final void write(byte[] content) {
		this.write(content, 0, content.length);
	}
	public final void writeInt(int b) throws FileSystemException {
		try {
			this.data.writeInt(b);
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}
	public final void writeUTF(String content) throws FileSystemException {
		try {
			this.data.writeUTF(content);
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}
}
