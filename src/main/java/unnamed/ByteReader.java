package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Wraps a byte input stream with a data input stream for reading primitive
 * types from the input byte arrays.
 */
public final class ByteReader
      extends ByteArrayInputStream {

  /**
   * The wrapped input stream.
   */
  public DataInputStream dataIn;

  /**
   * Constructor.
   *
   * @param bytes input byte array
   */
  public ByteReader(final byte[] bytes) {
    super(bytes);
    dataIn = new DataInputStream(this);
  }



  // Proxy methods.

  public int readInt() throws FileSystemException {
    try {
      return dataIn.readInt();
    } catch (IOException ioex) {
      throw new FileSystemException(ioex);
    }
  }

  public String readUtf() throws FileSystemException {
    try {
      return dataIn.readUTF();
    } catch (IOException ioex) {
      throw new FileSystemException(ioex);
    }
  }

}
