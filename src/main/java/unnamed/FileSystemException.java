/*
 * Exception whose message comes from a fixed table: an integer code selects an entry directly,
 * while a wrapped RecordStoreException or IOException gets the matching prefix entry followed by
 * the cause's toString().
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class FileSystemException extends Exception {
    private final static String[] MESSAGES = new String[] {
        "File system error." ,
        "File system not found." ,
        "File system not mounted." ,
        "File system already exists." ,
        "File system is full." ,
        "File system is corrupted." ,
        "Bad file system name." ,

        "Bad path." ,
        "Bad file / directory name." ,
        "Path not found." ,
        "File not found." ,
        "File / directory already exists." ,
        "Path is not empty." ,
        "Can't delete root directory." ,

        "RecordStore related error:" ,
        "InputOutput related error:"
    };

    public FileSystemException( final int errorCode ) {
        // Codes outside 0..15 fall back to entry 0, so both -1 and 20 give "File system error.";
        // codes 14 and 15 give the bare prefix with no cause text.
        super( MESSAGES[ ( ( errorCode < 0 ) || ( errorCode > 15 ) ) ? 0 : errorCode ] );
    }

    public FileSystemException( final RecordStoreException e ) {
        super( MESSAGES[ 14 ] + e.toString() );
    }

    public FileSystemException( final IOException e ) {
        super( MESSAGES[ 15 ] + e.toString() );
    }
}
