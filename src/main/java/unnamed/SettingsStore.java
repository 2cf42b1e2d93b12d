package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * SettingsStore manages the settings of this application.
 * <p>
 * Values are looked up first in a record store ("StoreSettings") and then
 * in the MIDlet's application properties; values found there are cached.
 */
public final class SettingsStore {

    /**
     * One instance per process. The MIDlet passed to later getInstance calls is ignored.
     */
    static private SettingsStore _manager = null;
    private MIDlet midlet;
    private boolean dirty = false;
    private Hashtable values = new Hashtable();

    /**
     * Get the SettingsStore for the currently running MIDlet.
     * 
     * @param midlet the MIDlet for which to retrieve a SettingsStore
     * @return the SettingsStore for the currently running MIDlet
     * @throws IOException if error reading record store.
     * @throws RecordStoreException if error reading record store.
     */
    public static synchronized SettingsStore getInstance(final MIDlet midlet)
        throws IOException, RecordStoreException {

        if (_manager == null) {
            _manager = new SettingsStore(midlet);
        }

        return _manager;
    }

    private SettingsStore(final MIDlet midlet) throws IOException,
        RecordStoreException {
        this.midlet = midlet;
        load();
    }

    /**
     * Store values win over application properties. A property that is found is cached in values,
     * so the next save writes it to the store as well.
     */
    private synchronized String readValue(final String key) {
        String s = (String) values.get(key);

        if (s == null) {
            if (midlet != null) {
                s = midlet.getAppProperty(key);

                if (s != null) {
                    values.put(key, s);
                }
            }
        }

        return s;
    }

    /**
     * Returns an application property value.
     * 
     * @param key the key of the application property
     * @param defaultValue the default return value
     * @return value of the property if it is found, defaultValue otherwise.
     */
    public final int getInt(final String key, final int defaultValue) {
        // A missing or non-numeric value, such as "12a", yields defaultValue.
        final String str = readValue(key);

        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (final NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns an application property value.
     * 
     * @param key the key of the application property
     * @param defaultValue the default return value
     * @return value of the property if it is found, defaultValue otherwise.
     */
    public final String getString(final String key, final String defaultValue) {
        final String s = readValue(key);

        if (s != null) {
            return s;
        } else {
            return defaultValue;
        }
    }

    private synchronized void load() throws IOException, RecordStoreException {
        RecordStore recordStore = null;
        DataInputStream in = null;
        dirty = false;
        values.clear();

        try {
            // Record layout: an int count, then that many key/value pairs written with writeUTF.
            recordStore = RecordStore.openRecordStore("StoreSettings", true);

            if (recordStore.getNumRecords() == 0) {
                // This empty placeholder keeps record 1 present. save only calls setRecord on
                // record 1 and opens the store without creating it.
                recordStore.addRecord(null, 0, 0);
            } else {
                // getRecord returns null for a zero-length record, so the placeholder leaves
                // values empty.
                final byte[] data = recordStore.getRecord(1);

                if (data != null) {
                    final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    in = new DataInputStream(bais);
                    int cnt = in.readInt();

                    while (cnt-- > 0) {
                        String key = in.readUTF();
                        String value = in.readUTF();
                        values.put(key, value);
                    }
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Exception e) {
                }
            }

            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (final Exception ignore) {
                }
            }
        }
    }

    /**
     * Save the store.
     * 
     * @param force force a flush to disk of the RecordStore?
     * @throws IOException if I/O error.
     * @throws RecordStoreException if error.
     */
    public final synchronized void save(final boolean force)
        throws IOException, RecordStoreException {

        // dirty is cleared only by load, so after any put every later save writes. Without a put
        // since load, nothing is written unless force is set.
        if (!dirty && !force) {
            return;
        }

        RecordStore recordStore = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(baos);

        try {
            out.writeInt(values.size());

            // Hashtable order is arbitrary. load accepts pairs in any order, so the order does not
            // matter.
            final Enumeration keys = values.keys();

            while (keys.hasMoreElements()) {
                final String key = (String) keys.nextElement();

                // Values are held as Objects; convert back to String.
                final String value = values.get(key).toString();
                // writeUTF throws if a key or value encodes to more than 65535 bytes.
                out.writeUTF(key);
                out.writeUTF(value);
            }

            final byte[] data = baos.toByteArray();
            recordStore = RecordStore.openRecordStore("StoreSettings", false);
            recordStore.setRecord(1, data, 0, data.length);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final Exception ignore) {
                }
            }

            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (final Exception ignore) {
                }
            }
        }
    }

    /**
     * Put an int into this store.
     * 
     * @param key the key
     * @param value the int (cast to a String)
     */
    public final void putInt(final String key, final int value) {
        // Stored as decimal text, so -5 becomes "-5"; getInt parses it back.
        putString(key, Integer.toString(value));
    }

    /**
     * Put a String into this store.
     * 
     * @param key the key
     * @param value the String
     * @return true if the value was stored.
     */
    public final synchronized boolean putString(final String key,
        final String val) {

        // Hashtable cannot hold null, so null keys or values are refused with false instead of
        // throwing.
        if ((key == null) || (val == null)) {
            return false;
        }

        values.put(key, val);
        dirty = true;

        return true;
    }
}
