/*
 * Keeps user preferences as one serialized property table in record 1 of a record store, with
 * reads falling back to the MIDlet's application properties. load must run before save, because
 * only load opens the store with creation enabled and guarantees record 1 exists. save opens it
 * with creation off and overwrites record 1.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Gets user-modified values stored in RMS, falling back to the MIDlet's
 * application properties with "prefs." prepended if there is no user-set
 * value.
 */
public final class PreferencesStore extends PropertyTable {
    private final AppContext app;

    public PreferencesStore(final AppContext app) {
        this.app = app;
    }

    public final Object get(final Object key) {
        if (containsKey(key)) {
            return super.get(key);
        } else {
            // The key is cast to String, so a non-String key that is not in the table throws
            // ClassCastException.
            return app.midlet.getAppProperty("prefs." + (String) key);
        }
    }

    public final void load() {
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("DSLSEarthViewer.prop",
                                              true);

            byte[] data = null;
            try {
                // Throws when record 1 does not exist yet, which leads to creating an empty one.
                data = rms.getRecord(1);
            } catch (Exception e) {
                // there was no record yet -- create an empty one
                final int recordId = rms.addRecord(null, 0, 0);
                // A first record with an id other than 1 means record 1 can never be created here.
                // The store is closed until it reports not open, so every open instance is
                // released. It is then deleted and load restarts on a fresh store.
                if (recordId != 1) {
                    try {
                        while (true) {
                            rms.closeRecordStore();
                        }
                    } catch (RecordStoreNotOpenException e2) {
                        RecordStore.deleteRecordStore(
                            "DSLSEarthViewer.prop");
                        load();
                        return;
                    }
                }
            }

            // data stays null after the empty record is created, so the table keeps its current
            // contents.
            if (data != null) {
                super.load(data);
            }
        } catch (Exception e) {
            app.logError("An error occured while loading user preferences.", e);
        } finally {
            if (rms != null) {
                try {
                    rms.closeRecordStore();
                } catch (Exception e) {
                    app.logError("An error occured while closing the user" +
                                 " preferences database after loading.", e);
                }
            }
        }
    }

    public final void save() {
        RecordStore rms = null;
        try {
            final byte[] data = super.toBytes();

            rms = RecordStore.openRecordStore(
                "DSLSEarthViewer.prop", false);
            // Replaces the whole record with the full table. It fails if load never created the
            // store or record 1.
            rms.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            app.logError("An error occured while saving user preferences" +
                         " database.", e);
        } finally {
            if (rms != null) {
                try {
                    rms.closeRecordStore();
                } catch (Exception e) {
                    app.logError("An error occured while closing the user" +
                                 " preferences database after saving.", e);
                }
            }
        }
    }
}
