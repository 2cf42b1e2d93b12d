/*
 * Holds the input and output buffers, positions and byte totals of a zlib-style stream, together
 * with its inflate or deflate state. inflate and flush delegate to the inflater or to the deflate
 * state and return -2 when that part is not set up. flushOutput moves pending deflate bytes into
 * the output area, and readInput takes input bytes and feeds them to the Adler-32 checksum when a
 * header is in use.
 */
package unnamed;

public final class ZStreamState {

  public byte[] input;
  public int next_in;
  public int avail_in;
  public long total_in;

  public byte[] output;
  public int next_out;
  public int avail_out;
  public long total_out;

  public String message;
  public DeflateState state;

  public Inflater inflater;

  public long adler;
  public Adler32 checksum = new Adler32();


  public int init() {
    // The default window setting is 15.
    return initWindow(15);
  }

  private int initWindow(int w) {
    inflater = new Inflater();
    return inflater.init(this, w);
  }

  public int inflate(int f) {
    if (inflater == null)
    {
      return -2; 
    }
    return Inflater.inflate(this, f);
  }

  public int flush(int f) {
    if (state == null)
    {
      return -2;
    }
    return state.flush(this, f);
  }

  // copy as many pending bytes as fit from the state buffer to the output area
  public void flushOutput() {
    int len = state.pending;
    // len becomes the smaller of pending and avail_out; with 100 bytes pending and 40 available,
    // 40 are copied and 60 stay pending.
    if (len > avail_out)
      len = avail_out;
    if (len == 0)
      return;


    // These values are printed when the copy range runs past either array, and the copy below runs
    // anyway.
    if(state.pendingBuf.length <= state.pendingOut 
       || output.length <= next_out 
       || state.pendingBuf.length < state.pendingOut + len 
       || output.length < next_out + len )
    {
      System.out.println(state.pendingBuf.length+", "+state.pendingOut+", "+output.length+", "+next_out+", "+len);
      System.out.println("avail_out="+avail_out);
    }
    System.arraycopy(state.pendingBuf, state.pendingOut, output, next_out, len);

    next_out += len;
    state.pendingOut += len;
    total_out += len;
    avail_out -= len;
    state.pending -= len;
    // Once everything is drained the read position goes back to the start of pendingBuf.
    if (state.pending == 0)
      state.pendingOut = 0;
  }

  public int readInput(byte d[], int start, int size) {
    int len = avail_in;

    if (len > size)
      len = size;
    if (len == 0)
      return 0;

    avail_in -= len;

    // The checksum is updated only when noHeader is 0, and it covers the bytes before next_in
    // moves.
    if (state.noHeader == 0) {
      adler = Adler32.update(adler, input, next_in, len);
    }

    System.arraycopy(input, next_in, d, start, len);
    next_in += len;
    total_in += len;
    return len;
  }
}
