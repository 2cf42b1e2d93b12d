/*
 * Writes bytes into a caller-supplied array that never grows, starting at an offset, and counts
 * how many were written. Any write that would pass the end throws IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final public class FixedBufferOutputStream extends OutputStream
{

	private final int limit;
	private final int offset;
	private final byte[] buffer;
	private int position;

	public FixedBufferOutputStream(byte[] buffer)
	{
		this(buffer,0,buffer.length);
	}

	private FixedBufferOutputStream(byte[] buffer, int offset, int length)
	{
		this.buffer = buffer;
		this.offset = offset;
		// limit is an exclusive end index; for example, offset 0 and length 16 allow positions 0
		// to 15.
		this.limit = offset + length;
		if (this.offset < 0 || this.offset > this.limit || this.limit > buffer.length)
			throw new IllegalArgumentException("The specified offset and/or length are not valid for the specified byte array.");
		this.position = this.offset;
	}

	public void write(int n) throws IOException
	{
		if (this.position>=this.limit)
			throw new IOException("Can't write any more. Fixed-length buffer is full.");
		this.buffer[this.position++] = (byte)n;
	}

	public void write(byte[] b) throws IOException
	{
		this.write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		// The whole length is checked before copying, so a write that is too long copies nothing
		// and leaves position unchanged.
		if (position+len>limit)
			throw new IOException("Can't write " + len + " bytes, not enough space left.");
		System.arraycopy(b, off, this.buffer, this.position, len);
		this.position += len;
	}

	public int getBytesWritten()
	{
		// For example, after 5 bytes written from offset 0, position is 5 and this returns 5.
		return this.position-this.offset;
	}

}
