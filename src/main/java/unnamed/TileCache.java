package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Tile cache that keeps MapTiles in memory and on disk in a RecordStore.
 */
public final class TileCache {
    /**
     * Used only for the preference lookups in trim and for logging errors.
     */
    private final AppContext app;
    /**
     * Null while the disk side is closed. Every RMS path checks this and returns early, so tiles
     * then live in memory only.
     */
    private RecordStore rms = null;
    private final OrderedHashtable cache;
    /**
     * Most tiles allowed to keep a decoded image after trim. It also sets how many empty tiles
     * stay in the map (ten times this plus 100). closeRms sets it to 0.
     */
    public int memTileLimit;

    /**
     * Scratch list used only inside trim, emptied before and after each pass.
     */
    private final Vector evictionQueue = new Vector();

    /**
     * Recomputed only by trim, so getStatus reports the totals of the last trim.
     */
    private int memBytes = 0, rmsBytes = 0,
                memTileCount = 0, rmsTileCount = 0;

    public TileCache(AppContext app) {
        this.app = app;
        cache = new OrderedHashtable(TileKey.class, MapTile.class);
    }

    /**
     * Retrieves a MapTile from the cache.
     *
     * @param tileKey identifies the tile to get
     * @return the tile with the given TileKey or null if it is not in the cache
     */
    public final synchronized MapTile getTile(final TileKey tileKey) {
        // Tiles are keyed by their dimensions, so there is at most one tile per position.
        final MapTile tile = (MapTile) cache.get(tileKey);
        if (tile == null) return null;

        // persist the tile's data to the RMS if it is not stored there yet,
        // but keep the data, since the tile is needed right now
        storeToRms(tile);

        return tile;
    }

    /**
     * Inserts a MapTile into the cache. If there was another tile with the same
     * XYZ dimensions, it is replaced by this given tile.
     */
    public final synchronized void putTile(final MapTile tile) {
        // storeToRms does the map insert, replacing any tile with equal dimensions, and writes the
        // data to RMS if it has no record yet.
        storeToRms(tile);
        trim();
    }

    /**
     * No-op when the data is already in memory, the tile has no record (recordId -1), or RMS is
     * closed. Records use the same format byte (101) that storeToRms writes.
     */
    public final synchronized void loadFromRms(final MapTile tile) {
        if (tile.data != null || tile.recordId == -1 || rms == null) return;

        try {
            byte[] bytes = rms.getRecord(tile.recordId);
            ByteArrayInputStream is = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(is);
            MapTile retrieved = new MapTile(dis, (byte) 101);
            dis.close();
            is.close();

            // A record id held by the wrong tile is treated as corruption, and the catch below
            // deletes that record.
            if (!tile.key.equals(retrieved.key)) {
                throw new Exception("RMS cache is inconsistent." +
                                    " This is the wrong tile: " + retrieved);
            }

            tile.data = retrieved.data;

            // storedLength must equal the data length, because trim charges it against the RMS budget.
            if (tile.storedLength != tile.data.length) {
                tile.storedLength = tile.data.length;
            }
        } catch (Exception e) {
            app.logError("An error occured while fetching a cached map tile" +
                         " from RMS.", e);

            // drop the unreadable record
            deleteFromRms(tile);
        }
    }

    /**
     * Always puts the tile into the map, even when nothing is written. It writes only when there
     * is data, no record yet and an open store.
     */
    private void storeToRms(final MapTile tile) {
        cache.put(tile.key, tile);

        if (tile.data == null
            || tile.recordId != -1
            || rms == null) return;

        // Pooled buffer, so it must be released in the finally block. The serialized tile has to
        // fit in it.
        final byte[] buffer = (byte[]) app.buffers.acquire();
        try {
            final FixedBufferOutputStream os =
                new FixedBufferOutputStream(buffer);
            final DataOutputStream dos = new DataOutputStream(os);
            tile.write(dos, (byte) 101);
            dos.close();
            os.close();
            // The new record id becomes the tile's recordId; -1 means no record.
            tile.recordId = rms.addRecord(buffer, 0, os.getBytesWritten());
            // Records the data length, not the serialized record size.
            tile.storedLength = tile.data.length;
        } catch (Exception e) {
            app.logError("An error occured while caching a map tile to" +
                         " RMS.", e);
        } finally {
            app.buffers.release(buffer);
        }
    }

    /**
     * The tile stays in the map. With no image, data or record, trim may drop it later.
     */
    public final synchronized void removeTile(final MapTile tile) {
        deleteFromRms(tile);
        tile.data = null;
        tile.image = null;
    }

    /**
     * The finally block clears recordId and storedLength even if the delete throws, so a failing record is
     * forgotten rather than retried.
     */
    private void deleteFromRms(final MapTile tile) {
        if (tile.recordId == -1 || rms == null) return;

        try {
            rms.deleteRecord(tile.recordId);
        } catch (Exception e) {
            app.logError("An error occured while deleting a cached map tile" +
                         " from RMS.", e);
        } finally {
            tile.recordId = -1;
            tile.storedLength = 0;
        }
    }

    /**
     * Manages size of cached data in memory and RMS. Should be called after
     * adding tiles that might cause the cache to get too large.
     */
    public final synchronized void trim() {
       // Properties are in KB. With the defaults: 100 -> 102400 bytes of heap data, 2000 ->
       // 2048000 bytes in RMS, and 100 -> 102400 bytes kept free.
       final int memCacheSize = app.preferences.getInt("memCacheSize", 100) * 1024,
                 rmsCacheSize = app.preferences.getInt("rmsCacheSize", 2000) * 1024,
                 rmsSpaceReserved
                     = app.preferences.getInt("rmsSpaceReserved", 100) * 1024;

       int rmsSpaceNeeded = 0;
       if (rms != null) {
           try {
               // Positive when free space is below the reserve. For example, 102400 reserved with
               // 40000 available means 62400 bytes must be freed. Records are then deleted in
               // enumeration order until this drops to 0 or less.
               rmsSpaceNeeded = rmsSpaceReserved - rms.getSizeAvailable();
           } catch (Exception e) {
               app.logError("An error occured while trying to get RMS capacity" +
                            " information.", e);
           }
       }

       evictionQueue.removeAllElements();

       // Count what was dropped, used only for the gc decision at the end.
       int oldImages = 0, newImages = 0, oldBytes = 0;
       memTileCount = 0; memBytes = 0;
       rmsTileCount = 0; rmsBytes = 0;
       final Enumeration cacheElements = cache.elements();
       // Enumeration order decides what survives: earlier tiles keep their images and data, later
       // ones lose them.
       while (cacheElements.hasMoreElements()) {
           final MapTile tile = (MapTile) cacheElements.nextElement();

           if (tile.image != null) {
               ++newImages;
               // With memTileLimit 3, the first three tiles with images keep them and every later
               // one is cleared.
               if (newImages > memTileLimit) {
                   --newImages;
                   ++oldImages;
                   tile.image = null;
               }
           }

           if (tile.data != null) {
               ++memTileCount;
               memBytes += tile.data.length;
               // Checked per tile, so one tile over the budget drops its data while a later,
               // smaller one can still fit.
               if (memBytes > memCacheSize) {
                   --memTileCount;
                   memBytes -= tile.data.length;
                   oldBytes += tile.data.length;
                   tile.data = null;
               }
           }

           if (tile.recordId != -1) {
               ++rmsTileCount;
               rmsBytes += tile.storedLength;
               if (rmsBytes > rmsCacheSize
                   || rmsSpaceNeeded > 0) {
                   --rmsTileCount;
                   rmsBytes -= tile.storedLength;
                   rmsSpaceNeeded -= tile.storedLength;
                   deleteFromRms(tile);
               }
           }

           // A tile holding nothing and neither downloading nor decoding is only a placeholder and may
           // leave the map.
           if (tile.image == null && tile.data == null && tile.recordId == -1
               && !tile.downloading && !tile.decoding) {

               evictionQueue.addElement(tile);
           }
       }

       // The first memTileLimit*10+100 candidates stay as placeholders. When closeRms sets the
       // limit to 0, 100 are kept.
       for (int i = memTileLimit * 10 + 100; i < evictionQueue.size(); ++i) {
           final MapTile tile = (MapTile) evictionQueue.elementAt(i);
           // The state is re-checked while holding the tile's monitor, just before removal.
           synchronized (tile) {
               if (tile.image == null && tile.data == null && tile.recordId == -1
                   && !tile.downloading && !tile.decoding) {

                   cache.remove(tile.key);
               }
           }
       }
       evictionQueue.removeAllElements();

       // 0 never calls gc, 1 when images were dropped, 2 also when data was dropped. && binds
       // tighter than ||.
       final int callgc = app.preferences.getInt("callGC", 0);
       if (callgc >= 1 && oldImages > 0
           || callgc >= 2 && oldBytes > 0) {

           System.gc();
       }
    }

    /**
     * Clears tile data and images that are currently in heap memory cache.
     */
    public final synchronized void clearMemory() {
        // Offsets are kept, so cleared tiles can be reloaded through loadFromRms.
        final Enumeration cacheKeys = cache.keys();
        while (cacheKeys.hasMoreElements()) {
            final MapTile tile = (MapTile) cache.get(cacheKeys.nextElement());
            tile.image = null;
            tile.data = null;
        }
    }

    /**
     * Record 1 holds the tile index; tile records always get later ids.
     */
    public final synchronized void openRms() {
        try {
            rms = RecordStore.openRecordStore("DSLSEarthViewer.cache", true);

            // anchor the first record
            if (rms.getNextRecordID() == 1) {
                // A new store gets an index of just the format byte, reserving id 1. If the id is
                // not 1, the catch below logs it and the index is not read.
                final int firstRecord = rms.addRecord(new byte[] {1}, 0, 1);
                if (firstRecord != 1) {
                    throw new Exception("RecordStore lied!" +
                                        " Next record ID was bogus!");
                }
            }

            // read the tile index from the first record
            final Vector rmsElements = new Vector();
            // The whole index must fit in the large buffer.
            final byte[] buffer = (byte[]) app.buffers.acquireLarge();
            try {
                final int len = rms.getRecord(1, buffer, 0);
                final ByteArrayInputStream is =
                    new ByteArrayInputStream(buffer, 0, len);
                final DataInputStream dis = new DataInputStream(is);

                final byte format = dis.readByte();

                // the first byte is the index format; anything other than 1
                // is treated as an incompatible cache
                if (format != 1) {
                    // wipe and reopen ourselves
                    rms.closeRecordStore();
                    // Deletion needs the store closed. The recursive call then recreates it with a
                    // fresh index record.
                    RecordStore.deleteRecordStore("DSLSEarthViewer.cache");
                    openRms();
                    return;
                }

                // Format-102 entries follow the format byte until the input runs out. Each entry
                // restores key, recordId and storedLength.
                while (is.available() > 0) {
                    rmsElements.addElement(new MapTile(dis, (byte) 102));
                }
                dis.close();
                is.close();
            } finally {
                app.buffers.release(buffer);
            }

            final Enumeration rmsEnum = rmsElements.elements();
            while (rmsEnum.hasMoreElements()) {
                MapTile tile = (MapTile) rmsEnum.nextElement();

                final MapTile memTile = (MapTile) cache.get(tile.key);
                // A tile already in memory keeps its object so references to it stay valid. It
                // only takes over the record id and size.
                if (memTile != null) {
                    memTile.storedLength = tile.storedLength;
                    memTile.recordId = tile.recordId;
                    tile = memTile;
                }

                cache.put(tile.key, tile);
            }
        } catch (Exception e) {
            app.logError("An error occured while getting the map tile cache" +
                         " index from RMS.", e);
        }
    }

    public final synchronized void closeRms() {
        if (rms == null) return;

        try {
            // drop all images and trim the cache before writing the index
            memTileLimit = 0;
            // Running trim with a limit of 0 drops every image before the index is written. The
            // limit stays 0 afterwards.
            trim();

            final byte[] buffer = (byte[]) app.buffers.acquireLarge();
            try {
                final FixedBufferOutputStream os =
                    new FixedBufferOutputStream(buffer);
                final DataOutputStream dos = new DataOutputStream(os);
                dos.writeByte(1);     // index format
                final Enumeration tileEnum = cache.keys();
                while (tileEnum.hasMoreElements()) {
                    final MapTile tile = (MapTile) cache.get(tileEnum.nextElement());
                    tile.write(dos, (byte) 102);
                }
                dos.close();
                os.close();

                // The index is written only here, so records added since opening are found again
                // only after a successful close.
                rms.setRecord(1, buffer, 0, os.getBytesWritten());
                rms.closeRecordStore();
            } finally {
                app.buffers.release(buffer);
            }
        } catch (Exception e) {
            app.logError("An error occured while closing the map tile cache RMS",
                         e);
        } finally {
            // Cleared even on failure, so later calls skip RMS.
            rms = null;
        }
    }

    /**
     * Checks that every record a tile refers to exists. deleteFromRms then drops the reference
     * even when the record is gone.
     */
    public final synchronized String validateRms() throws Exception {
        if (rms == null) return "No RMS cache to validate against.";

        final byte[] buffer = (byte[]) app.buffers.acquireLarge();
        try {
            int brokenRecords = 0;
            final Enumeration cacheElements = cache.keys();
            while (cacheElements.hasMoreElements()) {
                final MapTile tile = (MapTile) cache.get(cacheElements.nextElement());
                if (tile.recordId == -1) continue;

                try {
                    // make sure the record actually exists
                    if (rms.getRecord(tile.recordId, buffer, 0) < 1) {
                        throw new Exception("Empty record");
                    }
                } catch (Exception e) {
                    // if it doesn't exist, get rid of the reference to it
                    ++brokenRecords;
                    deleteFromRms(tile);
                }
            }

            return "Found " + brokenRecords + " dangling references.";
        } finally {
            app.buffers.release(buffer);
        }
    }

    /**
     * Reverse check: every record except the index must belong to a tile in the map with the same
     * id.
     */
    public final synchronized String checkRmsRecords() throws Exception {
        if (rms == null) return "No RMS cache open.";

        int brokenRecords = 0;
        final RecordEnumeration rmsEnum =
            rms.enumerateRecords(null, null, false);
        final byte[] buffer = (byte[]) app.buffers.acquireLarge();
        try {
            while (rmsEnum.hasNextElement()) {
                final int id = rmsEnum.nextRecordId();
                if (id == 1) continue;

                MapTile tile = null;
                try {
                    // make sure the record exists, and its format is valid
                    final int len = rms.getRecord(id, buffer, 0);
                    final ByteArrayInputStream is =
                        new ByteArrayInputStream(buffer, 0, len);
                    final DataInputStream dis = new DataInputStream(is);

                    tile = new MapTile(dis, (byte) 0);
                    // Only key and id are compared, so the data is dropped.
                    tile.data = null;
                    tile.recordId = id;
                    dis.close();
                    is.close();

                    final MapTile referenced =
                        (MapTile) cache.get(tile.key);

                    if (referenced == null) {
                        throw new Exception("orphaned record");
                    } else if (!referenced.key.equals(tile.key)) {
                        throw new Exception("XYZ mismatch");
                    } else if (referenced.recordId != tile.recordId) {
                        throw new Exception("ID mismatch");
                    }
                } catch (Exception e) {
                    // If parsing failed, tile is still null and the record is neither counted nor
                    // deleted.
                    if (tile != null) {
                        ++brokenRecords;
                        deleteFromRms(tile);
                    }
                }
            }

            return "Found " + brokenRecords + " invalid records.";
        } finally {
            rmsEnum.destroy();
            app.buffers.release(buffer);
        }
    }

    /**
     * Removes all cached map tiles from RMS. Cannot be un-done (delete all or
     * nothing!).
     */
    public final synchronized void clearRms() throws Exception {
        if (rms != null) {
            try {
                while (true) {
                    // Each openRecordStore must be matched by a close, and the store can only be
                    // deleted once fully closed.
                    rms.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                // this is how we know there's no more open instances...
            }
        }

        RecordStore.deleteRecordStore("DSLSEarthViewer.cache");

        cache.clear();

        openRms();
    }

    /**
     * @return A multi-line status report describing the state of the
     * cache.
     */
    public final synchronized String getStatus() {
        String rmsSizeString;
        try {
            // With RMS closed this throws, and the exception text is shown instead.
            rmsSizeString = "" + (rms.getSizeAvailable() / 1024) + "KB";
        } catch (Exception e) {
            rmsSizeString = e.toString();
        }

        return "Map tile cache status"
            + "\n\n"
            + "Mem used: " + (memBytes / 1024) + "KB as "
            + memTileCount + " tiles" + "\n"
            + "Mem free: " + (Runtime.getRuntime().freeMemory() / 1024) + "KB" + "\n"
            + "Mem total: " + (Runtime.getRuntime().totalMemory() / 1024) + "KB" + "\n"
            + "\n"
            + "Used RMS: " + (rmsBytes / 1024) + "KB as "
            + rmsTileCount + " tiles" + "\n"
            + "Free RMS: " + rmsSizeString + "\n";
    }
}
