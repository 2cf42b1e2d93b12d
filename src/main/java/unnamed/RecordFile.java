package unnamed;

import java.io.IOException;

/**
 * Offset based access to a record file: instead of reading records one can
 * specify an offset and a length.
 * 
 */

public final class RecordFile extends BaseStore {

	public ResourceFile store = null;

	private ResourceFile handle;

	public RecordFile(String filename) throws IOException {
		// A missing file is created empty, then opened with mode 1.
		boolean opened = exists(filename);

		// if the file does not exist create it first
		// -there is no magic -just an empty file
		if (!opened)
			opened = RecordFile.createFile(filename);

		store = new ResourceFile();
		store.open(filename, 1);
		
		handle = store;

	}

	private static boolean createFile(String filename) {
		try {
			new ResourceStream(filename);
			System.out.println("#RecordStoreFile created....:)");
			return true;
		}
		catch (Exception e) {
			System.out.println("cannot create file: + " +  filename + "\n");
			return false;
		}
	}

	public static boolean exists(String filename) {
		// The result is read from ResourceStream's static state after a stream for filename is
		// constructed.
		new ResourceStream(filename);
		return ResourceStream.isAvailable();
	}

	// //////////////////////// public accessors
	public final void writeByte(int v) throws IOException {

		handle.seek(v);
	}

	public final int read(byte[] b) throws IOException {

		return handle.read(b, 0, b.length);
	}

	public final int readRange(byte[] b, int start, int end) throws IOException {

		// end is passed unchanged as the third argument of read.
		return handle.read(b, start, end);
	}

	public final void close() throws IOException {
		// Closing twice does nothing; reading or writing after close throws NullPointerException
		// because handle is null.
		if (handle != null) {
			
			handle.close();
			handle = null;
		}

	}

	public static int getBlockSize() {
		return blockSize;
	}

}
