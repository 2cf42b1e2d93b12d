package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A file system kept in one record store: record 1 holds the root directory (see NodeTree.load),
 * every other directory and file one record of its own. Errors are FileSystemExceptions.
 */
public final class RecordStoreFile {
	public NodeTree rootDirectory;
	private RecordStore rs;

	private RecordStoreFile(String name, boolean create) throws FileSystemException {
		try {
			rs = RecordStore.openRecordStore(name, create);
		} catch (RecordStoreException e) {
			throw new FileSystemException(e);
		}
		rootDirectory = NodeTree.createRoot(this);
	}

	public static boolean exists(String name) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) return true;
		}
		return false;
	}

	/** Makes a new store whose record 1 is an empty root directory. */
	public static RecordStoreFile create(String name) throws FileSystemException {
		if (exists(name)) throw new FileSystemException(3);
		RecordStoreFile fs = new RecordStoreFile(name, true);
		fs.addRecord(NodeTree.zeroKey());
		return fs;
	}

	/** Opens an existing store and reads its directory tree. */
	public static RecordStoreFile open(String name) throws FileSystemException {
		RecordStoreFile fs = new RecordStoreFile(name, false);
		fs.rootDirectory.load();
		return fs;
	}

	/** The file at an absolute path such as "/system/log/access.txt". */
	public StoredValue getEntry(String path) throws FileSystemException {
		if (!path.startsWith("/")) throw new FileSystemException(7);
		NodeTree dir = rootDirectory;
		int from = 1, i;
		while ((i = path.indexOf('/', from)) >= 0) {
			dir = (NodeTree) dir.find(path.substring(from, i), true);
			from = i + 1;
		}
		return (StoredValue) dir.find(path.substring(from), false);
	}

	public static boolean isSimpleName(String name) {
		return name.length() > 0 && name.indexOf('/') < 0;
	}

	public boolean isOpen() {
		return rs != null;
	}

	public void close() throws FileSystemException {
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			throw new FileSystemException(e);
		}
		rs = null;
	}

	public byte[] getRecord(int id) throws FileSystemException {
		try {
			byte[] b = rs.getRecord(id);
			return b == null ? new byte[0] : b;
		} catch (RecordStoreException e) {
			throw new FileSystemException(e);
		}
	}

	public void setRecord(int id, byte[] data) throws FileSystemException {
		try {
			rs.setRecord(id, data, 0, data.length);
		} catch (RecordStoreException e) {
			throw new FileSystemException(e);
		}
	}

	public int addRecord(byte[] data) throws FileSystemException {
		try {
			return rs.addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
			throw new FileSystemException(e);
		}
	}
}
