/*
 * Decodes a stream of blocks, each headed by a two-byte little-endian length, into an output
 * stream. A negative length marks a stored block that is copied straight out, and a positive one
 * marks a compressed block that decodeBlock expands from flag-driven literals, byte runs and back
 * references. setStreams must be called before decompress, which reads blocks until a zero header
 * or end of input and then flushes the output. Both working buffers are static, so all instances
 * share them: decodeBlock reads inBuffer and fills outBuffer, and the first decodedLength bytes of
 * outBuffer are then written out.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LzDecompressor extends DpdlCodec
{
    private static final int SMALL_BUFFER_SIZE = 4096 * DpdlCodec.VERSION;
    /**
     * Largest decoded block. Stored blocks above this size are rejected, and every block is built
     * in outBuffer starting at index zero.
     */
    private static final int OUT_BUFFER_SIZE = 16384 * DpdlCodec.VERSION;
    /**
     * Largest compressed block accepted, because the whole block must fit in inBuffer before
     * decoding starts.
     */
    private static final int IN_BUFFER_SIZE = 16384 * DpdlCodec.VERSION;
    private static byte[] outBuffer;
    private static byte[] inBuffer;
    /**
     * When true, decompress prints a progress line after each block; the constructor switches it
     * on.
     */
    public boolean verbose;
    public InputStream input;
    public OutputStream output;
    /**
     * Running total of block length plus one for each block, reset to zero at the start of every
     * decompress call.
     */
    public long bytesWritten;
    
    public LzDecompressor() {
        // The buffers are static, so a new instance replaces the arrays that any earlier instance
        // was using.
        LzDecompressor.outBuffer = new byte[LzDecompressor.OUT_BUFFER_SIZE];
        LzDecompressor.inBuffer = new byte[LzDecompressor.IN_BUFFER_SIZE];
        this.verbose = true;
    }
    
    public final void setStreams(final ByteArrayInputStream input, final ByteArrayOutputStream output) {
        this.input = input;
        this.output = output;
        if (this.input == null) {
            System.out.println("Inputstream is NULL");
        }
    }
    
    /**
     * Handles one block per pass of the inner loop. A zero header, or end of input in either
     * header byte, leaves the loop and flushes the output. Any exception, including an
     * out-of-range length or a decode overrun, is reported and clears the output instead.
     */
    public final void decompress() {
        this.bytesWritten = 0L;
        try {
            this.input.available();
        }
        catch (Exception ex) {}
        while (true) {
            try {
                while (true) {
                    int low = 0;
                    int high = 0;
                    if (this.input != null) {
                        low = this.input.read();
                        high = this.input.read();
                        // read returns -1 at end of input, so a stream may also end without a zero
                        // header.
                        if (low < 0 || high < 0) {
                            break;
                        }
                    }
                    else {
                        System.out.println("null stream");
                    }
                    // little-endian block header; zero ends the stream
                    final short blockLength;
                    // Example: bytes 0x10, 0x00 give 16, a compressed block of 16 bytes; bytes
                    // 0xF0, 0xFF give 0xFFF0, which is -16 as a short, a stored block of 16 bytes.
                    if ((blockLength = (short)(high << 8 | low)) == 0) {
                        break;
                    }
                    int decodedLength = 0;
                    if (blockLength < 0) {
                        // negative length marks a stored block that is copied as is
                        decodedLength = -blockLength;
                        if (decodedLength > LzDecompressor.OUT_BUFFER_SIZE) {
                            throw new IOException("Block length out of range: " + blockLength);
                        }
                        this.input.read(LzDecompressor.outBuffer, 0, decodedLength);
                    }
                    else {
                        if (blockLength > LzDecompressor.IN_BUFFER_SIZE) {
                            throw new IOException("Block length out of range: " + blockLength);
                        }
                        this.input.read(LzDecompressor.inBuffer, 0, blockLength);
                        try {
                            // decodeBlock returns how many bytes it placed in outBuffer, and that
                            // count is the length written out.
                            decodedLength = decodeBlock(blockLength);
                        }
                        catch (ArrayIndexOutOfBoundsException ex) {
                            throw new IOException("Block overruns the buffers: " + ex.getMessage());
                        }
                    }
                    this.bytesWritten += blockLength + 1;
                    if (decodedLength != 0) {
                        this.output.write(LzDecompressor.outBuffer, 0, decodedLength);
                    }
                    else {
                        this.output.write(LzDecompressor.outBuffer, 0, LzDecompressor.OUT_BUFFER_SIZE);
                    }
                    if (this.verbose) {
                        System.out.print("De-Compressing (" + this.bytesWritten + ") bytes[]" + " Complete" + "\n");
                    }
                }
            }
            catch (Exception ex) {
                System.err.println(ex);
                System.out.println("Failed to READ Compressed Stream:" + ex.getMessage());
                ex.printStackTrace();
                // the data after a bad block is not in step, so nothing decoded is handed on
                ((ByteArrayOutputStream) this.output).reset();
                return;
            }
            try {
                this.output.flush();
                return;
            }
            catch (IOException ex) {
                return;
            }
        }
    }
    
    /**
     * Expands inBuffer[0..length) into outBuffer from index zero and returns the decoded length. A
     * 16-bit little-endian flag word comes before each group of up to 16 items and is read from
     * its top bit down. A clear bit means one literal byte. A set bit means a command byte whose
     * high nibble picks the operation and whose low nibble is a count.
     */
    private static int decodeBlock(final int length) {
        char flags = '\0';
        char mask = '\0';
        int inPos = 0;
        int outPos = 0;
        while (inPos < length) {
            // mask starts at zero, so the first pass loads flags. After the sixteenth item the
            // shift brings mask back to zero, and the next flag word is read.
            if ((mask >>= 1) == '\0') {
                // load the next 16 control bits
                char high = (char)LzDecompressor.inBuffer[inPos + 1];
                char low = (char)LzDecompressor.inBuffer[inPos];
                // Casting a byte to char sign-extends it, and this keeps only the low eight bits;
                // for example, byte -2 becomes 0xFFFE and then 0x00FE.
                if (high > '\u00ff') {
                    high = (char)((char)(high << 8) >> 8);
                }
                if (low > '\u00ff') {
                    low = (char)((char)(low << 8) >> 8);
                }
                flags = (char)((char)(high << 8) | low);
                inPos += 2;
                mask = '\u8000';
            }
            if ((flags & mask) == 0x0) {
                LzDecompressor.outBuffer[outPos++] = LzDecompressor.inBuffer[inPos++];
                continue;
            }
            // Example: command byte 0x25 gives code 2 and count 5.
            final char code = (char)(LzDecompressor.inBuffer[inPos] >>> 4 & 0xF);
            int count = LzDecompressor.inBuffer[inPos++] & 0xF;
            int written;
            switch (code) {
                case 0: {
                    // short run of one byte
                    count += 3;
                    final byte[] out = LzDecompressor.outBuffer;
                    int pos = outPos;
                    final byte value = LzDecompressor.inBuffer[inPos++];
                    for (int remaining = count; remaining > 0; remaining--) {
                        out[pos] = value;
                        pos++;
                    }
                    written = count;
                    break;
                }
                case 1: {
                    // long run of one byte
                    int runLength = count + ((LzDecompressor.inBuffer[inPos++] & 0xFF) << 4);
                    runLength += 19;
                    final byte[] out = LzDecompressor.outBuffer;
                    int pos = outPos;
                    final byte value = LzDecompressor.inBuffer[inPos++];
                    for (int remaining = runLength; remaining > 0; remaining--) {
                        out[pos] = value;
                        pos++;
                    }
                    written = runLength;
                    break;
                }
                case 2: {
                    // back reference with an explicit length
                    final int offsetLow = count + 3;
                    char offsetHigh;
                    if ((offsetHigh = (char)LzDecompressor.inBuffer[inPos++]) > '\u00ff') {
                        offsetHigh = (char)((char)(offsetHigh << 8) >> 8);
                    }
                    // The offset counts back from outPos: count 5 and byte 0x01 give 8 + 16 = 24.
                    final int offset = offsetLow + (offsetHigh << 4);
                    int copyLength;
                    if ((copyLength = (char)LzDecompressor.inBuffer[inPos++]) > 255) {
                        copyLength = (char)((char)(copyLength << 8) >> 8);
                    }
                    // This gives lengths 16 to 271; shorter copies use the default case.
                    copyLength += 16;
                    System.arraycopy(LzDecompressor.outBuffer, outPos - offset, LzDecompressor.outBuffer, outPos, copyLength);
                    written = copyLength;
                    break;
                }
                default: {
                    // back reference whose length is the code itself
                    final int offsetLow = count + 3;
                    char offsetHigh;
                    if ((offsetHigh = (char)LzDecompressor.inBuffer[inPos++]) > '\u00ff') {
                        offsetHigh = (char)((char)(offsetHigh << 8) >> 8);
                    }
                    System.arraycopy(LzDecompressor.outBuffer, outPos - (offsetLow + (offsetHigh << 4)), LzDecompressor.outBuffer, outPos, code);
                    written = code;
                    break;
                }
            }
            // Each case sets written to the number of bytes it produced, so outPos always points
            // to the next free byte.
            outPos += written;
        }
        return outPos;
    }
}
