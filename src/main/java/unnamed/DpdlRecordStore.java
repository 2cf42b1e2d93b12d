package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One RMS record store, with its last enumeration.
 */
public final class DpdlRecordStore {

	public RecordStore store;

	private RecordEnumeration records;

	public DpdlRecordStore open(String name, boolean create) throws RecordStoreException {
		store = RecordStore.openRecordStore(name, create);
		return this;
	}

	public RecordEnumeration enumerateRecords() throws RecordStoreException {
		records = store.enumerateRecords(null, null, false);
		return records;
	}

	public void reset() {
		records.reset();
	}

	public byte[] getRecord(int id) throws RecordStoreException {
		return store.getRecord(id);
	}

	public int[] getRecordIds() throws RecordStoreException {
		RecordEnumeration e = enumerateRecords();
		int[] ids = new int[e.numRecords()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = e.nextRecordId();
		}
		return ids;
	}

	/**
	 * Adds one fragment record: int record id, int length, then data[off..off+len). The two ints are
	 * what StorageManager.readFragmentIndex reads. type and pos (the fragment's place in the whole)
	 * are not stored.
	 */
	public void writeFragment(int type, byte[] data, int off, int pos, int len) throws IOException, RecordStoreException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(store.getNextRecordID());
		out.writeInt(len);
		out.write(data, off, len);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
	}
}
