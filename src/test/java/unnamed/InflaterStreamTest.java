/*
 * Checks InflaterStream against java.util.zip's deflate output, reading back 5000 bytes exactly
 * and then end of stream. A second test checks that input that is not zlib throws
 * InflaterException on the first read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class InflaterStreamTest {
	@Test
	public void inflatesZlibData() throws Exception {
		byte[] data = new byte[5000];
		new Random(1).nextBytes(data);
		// The first half repeats 0 to 6 while the second half stays random, so the stream holds
		// both highly compressible and nearly incompressible data.
		for (int i = 0; i < 2500; i++) data[i] = (byte) (i % 7);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(zipped);
		out.write(data);
		out.close();
		InflaterStream in = new InflaterStream(new ByteArrayInputStream(zipped.toByteArray()));
		byte[] back = new byte[data.length];
		// readFully fails if the stream ends before all 5000 bytes are inflated.
		new DataInputStream(in).readFully(back);
		assertArrayEquals(data, back);
		// Once everything is read, a further read must report end of stream.
		assertEquals(-1, in.read());
	}

	@Test(expected = InflaterException.class)
	public void badDataThrows() throws Exception {
		new InflaterStream(new ByteArrayInputStream("not zlib data".getBytes())).read();
	}
}
