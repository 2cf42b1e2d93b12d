/*
 * Inflates a compressed byte array and passes the output to a record store in fragments. setInput
 * must run before decompress, since it builds the chain of byte stream, inflater stream and data
 * stream that decompress reads from. decompress collects 517-byte reads in a buffer and writes
 * whatever is left as a last fragment when the input ends. Errors are printed, not thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Decompresses a byte array and stores the uncompressed data in fragments.
 *
 */
final public class FragmentDecompressor extends DpdlCodec {
	public ByteArrayInputStream rawInput = null;
	public InflaterStream decoder = null;
	public DataInputStream dataInput = null;
	public DpdlRecordStore sink = null;

	// fragment size for the uncompressed records to be written
	public int fragmentSize = 1551000;
	
	public FragmentDecompressor(DpdlRecordStore out) {
		sink = out;
	}

	final public void setInput(byte[] data) {

		rawInput = new ByteArrayInputStream(data);
		decoder = new InflaterStream(rawInput);
		decoder.flushMode = 3;

		dataInput = new DataInputStream(decoder);

	}

	final public void decompress() {

		byte[] buffer = null;

		int pos = 0, bytesRead = 0, blocksDecoded = 0, loops = 0;
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			rawInput.available();

			System.out.print("--decompressing");

			while (bytesRead != -1) {

				buffer = new byte[517];
				bytesRead = dataInput.read(buffer, 0, buffer.length);
				
				if(bytesRead<=0) {
					// end of the compressed stream
					break;
				}

				// The counter grows by 517 on each read, even a short one. With the default
				// fragmentSize of 1551000, a fragment is written after every 3000 reads (517 ×
				// 3000 = 1551000).
				blocksDecoded += 517;
				os.write(buffer, 0, bytesRead);

				if (loops % 120 == 0)
					System.out.print(".");

				// a full fragment is written to the record store
				if ((blocksDecoded % fragmentSize) == 0) {
					sink.writeFragment(1, os.toByteArray(), 0, pos, os.size());	
					// Advancing pos by the bytes just written makes each fragment's offset follow
					// the previous fragment's offset.
					pos += os.size();
					os.reset();
				}
				loops++;
			}			

			System.out.print("\n");
			sink.writeFragment(1, os.toByteArray(), 0, pos, os.size());			
			System.out.println("stored last Fragment ");
			os.reset();

		}

		catch (Exception e) {
			System.out.println("I/O error while decompressing...");
			e.printStackTrace();
		}

	}

}
