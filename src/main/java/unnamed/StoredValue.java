/*
 * Leaf node that stores its whole value as one record in the RecordStoreFile, addressed by the
 * inherited type field. Each read or write first calls validate(). Strings use the platform
 * default encoding, and ints go through ByteReader and DataByteStream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Leaf node of the record store file system that keeps its value in a
 * single record.
 */
public final class StoredValue extends PathNode {
    public StoredValue(final RecordStoreFile store,
		       final NodeTree table,
		       final PathNode parent,
		       final String name,
		       final int recordId) {
        super(store, table, parent, name, recordId);
    }

    public final String readString() throws FileSystemException {
        return new String(readBytes());
    }

    public final int readInt() throws FileSystemException {
        final ByteReader br = new ByteReader(readBytes());
        return br.readInt();
    }

    private byte[] readBytes() throws FileSystemException {
        validate();
        return this.store.getRecord(this.type);
    }

    public final void writeString(final String str)
        throws FileSystemException {
        writeBytes(str.getBytes());
    }

    public final void writeInt(final int i) throws FileSystemException {
        final DataByteStream os = new DataByteStream();
        os.writeInt(i);
	writeStream(os);
    }

    private void writeStream(final ByteArrayOutputStream os)
        throws FileSystemException {
        final byte[] bytes = os.toByteArray();
	writeBytes(bytes);
    }

    private void writeBytes(final byte[] bytes)
        throws FileSystemException {
        validate();
        this.store.setRecord(this.type, bytes);
    }

    /**
     * Appending is not incremental. The current record is read in full, the new bytes are added
     * after it, and the combined array replaces the record. For example, "ab" appended with "c"
     * rewrites all three bytes.
     */
    private void appendBytes(final byte[] bytesToAppend)
        throws FileSystemException {
        DataByteStream os = new DataByteStream();
        os.write(readBytes());
        os.write(bytesToAppend);
	writeStream(os);
    }

    public final void appendString(final String str) throws FileSystemException {
        final byte[] bytes = str.getBytes();
	appendBytes(bytes);
    }
}
