/*
 * Checks DpdlCodec's block decoding and packet header parsing, and that ResourceStream, BaseStore
 * and ResourceFile read whole class-path resources.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class DpdlCodecTest {
	@Test
	public void decodesStoredBlocks() {
		byte[] script = new byte[20000];
		for (int i = 0; i < script.length; i++) script[i] = (byte) ("int x\nx = 1\n".charAt(i % 12));
		ByteArrayOutputStream rdc = new ByteArrayOutputStream();
		// Each stored block starts with minus its length as a little-endian 16-bit word: 20000
		// bytes become 16384 (bytes 0x00, 0xC0) and 3616 (0xE0, 0xF1), and the pair 0, 0 ends the
		// stream.
		for (int off = 0; off < script.length; off += 16384) {
			int len = Math.min(16384, script.length - off);
			rdc.write(-len & 0xff);
			rdc.write((-len >> 8) & 0xff);
			rdc.write(script, off, len);
		}
		rdc.write(0);
		rdc.write(0);
		assertArrayEquals(script, DpdlCodec.decode(rdc.toByteArray()));
	}

	@Test
	public void readsPacketHeader() throws Exception {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(inner);
		d.writeUTF("auth");
		d.writeUTF("2011-11-30");
		d.writeUTF("1.0");
		d.writeUTF("Service");
		d.writeInt(3);
		d.write(new byte[] { 7, 8, 9 });
		d.writeInt(1);
		d.writeInt(300);
		d.writeInt(120);
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		d = new DataOutputStream(packet);
		// The length word is one less than the header's size; parseHeader must return the offset
		// past the word, the header and the 18-byte pad.
		d.writeInt(inner.size() - 1);
		inner.writeTo(d);
		d.write(new byte[18 + 50]); // the pad, then the trailing zeros of a resource buffer
		DpdlCodec codec = new DpdlCodec();
		assertEquals(4 + inner.size() + 18, codec.parseHeader(packet.toByteArray()));
		// The three script bytes come back with a 0 after them.
		assertArrayEquals(new byte[] { 7, 8, 9, 0 }, DpdlCodec.getScript());
		Vector chunk = (Vector) codec.ch.elementAt(0);
		assertEquals(new Integer(300), chunk.elementAt(0));
		assertEquals(new Integer(120), chunk.elementAt(1));
		// A declared header length of 256 in a four-byte packet gives 0.
		assertEquals(0, codec.parseHeader(new byte[] { 0, 0, 1, 0 }));
	}

	@Test
	public void decodesALongRun() {
		// a compressed block: control bits 0x8000, then a long run of 0 + (0x80 << 4) + 19 bytes 'a'
		byte[] run = new byte[2067];
		Arrays.fill(run, (byte) 'a');
		// The word 5, 0 covers the five block bytes that follow, then 0, 0 ends the stream.
		assertArrayEquals(run, DpdlCodec.decode(new byte[] { 5, 0, 0, (byte) 0x80, 0x10, (byte) 0x80, 'a', 0, 0 }));
	}

	/**
	 * A block that cannot be decoded leaves no output at all, not even the stored "ok" before it.
	 */
	@Test
	public void aBlockThatCannotBeDecodedGivesNoOutput() {
		// "ok" stored, then a block longer than a block can be
		assertEquals(0, DpdlCodec.decode(new byte[] { -2, -1, 'o', 'k', 0, 0x70, 'i', 'n', 't', ' ', 'x', 0, 0 }).length);
		// a back reference to before the block's start
		assertEquals(0, DpdlCodec.decode(new byte[] { 4, 0, 0, (byte) 0x80, 0x30, 0, 0, 0 }).length);
	}

	/**
	 * readAll gets 150000 bytes in place of the resource stream and must return them all; loadFile
	 * must match the file's bytes.
	 */
	@Test
	public void readsWholeResourcesOfAnyLength() throws Exception {
		ResourceStream r = new ResourceStream("examples/sample.dpdl");
		byte[] big = new byte[150000];
		Arrays.fill(big, (byte) 'x');
		r.stream = new ByteArrayInputStream(big);
		assertArrayEquals(big, r.readAll());
		byte[] sample = Files.readAllBytes(Paths.get(ResourceStream.class.getResource("examples/sample.dpdl").toURI()));
		assertArrayEquals(sample, BaseStore.loadFile("examples/sample.dpdl"));
	}

	/**
	 * A read with room for 100 more bytes returns exactly the resource's length, and the next one
	 * returns -1.
	 */
	@Test
	public void resourceReadsCountWhatTheyReadAndEnd() throws Exception {
		int length = Files.readAllBytes(Paths.get(ResourceStream.class.getResource("examples/sample.dpdl").toURI())).length;
		ResourceFile r = new ResourceFile();
		r.open("examples/sample.dpdl", 1);
		byte[] b = new byte[length + 100];
		assertEquals(length, r.read(b, 0, b.length));
		assertEquals(-1, r.read(b, 0, b.length));
		r.close();
	}
}
