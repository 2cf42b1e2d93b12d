/*
 * Tests Dpdl's RMS stores without a running emulator, using an in-memory record store manager put
 * behind MIDletBridge. One test feeds zlib data to DpdlCodec and checks the fragment record it
 * writes. The other checks that StorageManager returns null when nothing is stored, and otherwise
 * the primary record named by the fragment index entry.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.zip.DeflaterOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** The Dpdl fragment stores in RMS: zlib data inflated into fragments, and the script's latest record. */
public class FragmentStoreTest {
	@BeforeClass
	public static void memoryRms() {
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		// Every method called on the proxy returns the memory manager, which is what RecordStore
		// needs when it asks MIDletBridge for its record store manager.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(FragmentStoreTest.class.getClassLoader(),
				new Class[] {MicroEmulator.class}, (p, m, a) -> rms));
	}

	@Test
	public void feedStoresExactlyTheInflatedBytes() throws Exception {
		byte[] data = new byte[1000];
		// A repeating alphabet compresses well, so the inflated data is far larger than the bytes
		// fed in.
		for (int i = 0; i < data.length; i++) data[i] = (byte) ('a' + i % 26);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(zipped);
		z.write(data);
		z.close();
		DpdlRecordStore store = new DpdlRecordStore().open("fragments", true);
		// setup must name the store before feed writes fragments into it.
		DpdlCodec.setup(store);
		DpdlCodec.feed(zipped.toByteArray());
		// Record 1 is the first fragment: two ints (1, then the inflated length 1000), followed by
		// the bytes.
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
		assertEquals(1, in.readInt());
		assertEquals(data.length, in.readInt());
		byte[] back = new byte[in.available()];
		in.readFully(back);
		assertArrayEquals(data, back);
	}

	@Test
	public void latestRecordIsTheOneTheIndexNames() throws Exception {
		StorageManager storage = new StorageManager();
		assertNull(storage.readLatestRecord("script.h"));
		byte[] script = "int x".getBytes();
		// The script becomes record 1 of the primary store.
		storage.primaryStore.store.addRecord(script, 0, script.length);
		ByteArrayOutputStream entry = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(entry);
		// The index entry is the record id 1 and the script's length; readLatestRecord follows it
		// to the primary record.
		d.writeInt(1);
		d.writeInt(script.length);
		storage.fragmentStore.store.addRecord(entry.toByteArray(), 0, entry.size());
		assertArrayEquals(script, storage.readLatestRecord("script.h"));
	}
}
