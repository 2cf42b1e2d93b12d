/*
 * Decompresses a wrapped input stream through a ZStreamState and refills a 512-byte input buffer
 * whenever the state has consumed it. Every read funnels into read(byte[],int,int), which aims the
 * state's output at the caller's array. That method loops until some output appears, the state
 * stops returning OK, or the source runs dry. When deflating is set, the same loop calls flush
 * instead of inflate.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates data using the internal ZStream class.
 */

public final class InflaterStream extends DelegatingInputStream {

	public ZStreamState zstream = new ZStreamState();

	public int bufferSize = 512;

	public int flushMode = 0;

	public byte[] inputBuffer = new byte[bufferSize];


	private InputStream in = null;

	public InflaterStream(InputStream stream) {
		super(stream);
		this.in = stream;
		zstream.init();
		deflating = false;
		zstream.input = inputBuffer;
		zstream.next_in = 0;
		zstream.avail_in = 0;
	}

	public boolean deflating;

	public byte[] singleByte = new byte[1];

	public final int read() throws IOException {
		int result = this.read(singleByte, 0, 1);
		if (result == -1) {
			return -1;
		}
		else {
			// Masking gives 0..255, so a 0xFF byte returns 255 rather than -1, which would look
			// like end of stream.
			return singleByte[0]&0xff;
		}
	}

	private boolean eof = false;

    /**
     * Reads up to len bytes of output into b, starting at off.
     */
public final int read(final byte[] b, final int off, final int len)
        throws IOException {
        if (len == 0){
			return 0;
		}



        zstream.output = b;
        zstream.next_out = off;
        zstream.avail_out = len;
        int result;
        do {
            // Refill only once all input is used; after the wrapped stream returns -1, eof keeps
            // it from being read again.
            if (zstream.avail_in == 0 && !eof) {
                zstream.next_in = 0;
                zstream.avail_in = in.read(inputBuffer, 0, bufferSize);
                if (zstream.avail_in == -1) {
                    zstream.avail_in = 0;
                    eof = true;
                }
            }

            result = deflating ?
                    zstream.flush(flushMode) :
                    zstream.inflate(flushMode);

            // -5: buffer error, 0: ok, 1: stream end
            if (eof && result == -5) {
                // A buffer error after the source ended means no further progress is possible, so
                // end of stream is reported.
                return -1;
            }
			else if ((result == 0) || (result == 1)) {
            } else {
                throw new InflaterException((deflating ? "de" : "in") + "flating: " + zstream.message);
            }
			// The source is exhausted and nothing was written to b during this call.
			if ((eof) && (zstream.avail_out == len)) {
                return -1;
            }
        } while ((zstream.avail_out == len) && (result == 0));

        // Bytes produced by this call; for example, len 100 with 40 left in avail_out gives 60.
        return len - zstream.avail_out;
    }

	/**
	 * Skips by reading at most 512 bytes.
	 */
	public final long skip(long n) throws IOException {
		// The buffer holds at most 512 bytes, so one call skips no more than that, even for a
		// larger n.
		int buflen = 512;
		if (n < 512){
			buflen = (int)n;
		}
		return this.read(new byte[buflen]);
	}


	/**
	 * Releases any system resources associated with the stream.
	 */

	public final void close() throws IOException {
		in.close();
	}


}
