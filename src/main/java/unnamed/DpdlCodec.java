package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Holds shared constants and static state for a packet format and decodes packets. decode()
 * decompresses a whole packet with LzDecompressor. feed() passes fragments to the decompressor
 * built by setup(), so setup must run first. parseHeader() reads the length-prefixed header,
 * keeping the script bytes and the per-chunk sizes. Results live in static fields (output,
 * scriptBytes, lastHeaderSize), so each call replaces what the previous one left, and getScript
 * and getHeaderSize report the latest parse.
 */
public class DpdlCodec extends BaseStore {
	public static int VERSION;
	public static String DpdlTag;
	public static String servicesTag;
	public static String DpdlSNbrTag;
	public static String fragmentsTag;
	public static byte magic;
	public static String signature;
	public static int LH_ASCII;
	public static int CH_ASCII;
	public static int hOFFSET;
	public static int HTTP_DEFAULT_TIMEOUT;
	public static int buff_size;
	public static int HTTP_MAX_CHUNKS;
	public static int DpdlFinalTimeOut;
	public static int MAX_RETRIES;
	
	public static int myVersion;
	public static Date startTime; 
	public static int logged;
    private static FragmentDecompressor fragmentDecompressor;
	
	/**
	 * One entry per chunk, each a two-element Vector holding the decompressed size and then the
	 * compressed size as Integers. It is replaced on every parseHeader call.
	 */
	public Vector ch = new Vector();
	
	static {
		VERSION = 1;
		DpdlTag = "DpdlPacket";
		servicesTag  = "DpdlServices";
		DpdlSNbrTag = "dpdl-service-names";
		fragmentsTag = "DpdlFragments";
		magic     = (byte) 0xEE;
		signature = "MSLSV".concat("2.0").concat(" -- ").concat("0987869876987089798768709879658765476534976987");
		signature.hashCode();
		LH_ASCII = 15724521;
		CH_ASCII = 3338136;
		hOFFSET = 18;
		HTTP_DEFAULT_TIMEOUT = 120000;
		buff_size = 20000;
		HTTP_MAX_CHUNKS = 500;
		DpdlFinalTimeOut = 60;
		MAX_RETRIES = 20;
		myVersion = 11;
		startTime = new Date();
		logged = 0;
	}
	
	/**
	 * logged is static, so only the first instance prints the start time.
	 */
	public DpdlCodec() {
		super();
		if (logged==0) {
			System.out.println("Date: "+startTime.getTime());
			logged=1;
		}
	}
	
	/**
	* static routine to set up the fragment decompressor for the given record store
	*/
	public static void setup(DpdlRecordStore store) {
		fragmentDecompressor = new FragmentDecompressor(store);
	}
	
	/**
	* static routine to feed new fragments into the existing store
	*/
	public static void feed(byte[] data) {
		fragmentDecompressor.setInput(data);
		fragmentDecompressor.decompress();
	}
	
	/**
	* static routine to decode new DPDL packets
	*/
	private static ByteArrayInputStream input=null;
	public static ByteArrayOutputStream output = null;
	private static LzDecompressor dec = null;
	/**
	 * Consumes the whole input array and returns the decompressed bytes. The stream also stays in
	 * the public static output field until the next call.
	 */
	public static byte[] decode(byte[] in) {
		byte[] out = null;
	    	input = new ByteArrayInputStream(in);
		output = new ByteArrayOutputStream();
		System.out.println("#########################################");
		System.out.println("decoding Dpdl-Format...");
		dec = new LzDecompressor();
		dec.setStreams(input, output);
		dec.decompress();
		out = output.toByteArray();
		System.out.println("decoded succsessfully...");
		System.out.println("#########################################");
		return out;
	}
	
	public static byte[] getScript() {
		return scriptBytes;
	}
	
	public static byte[] scriptBytes = null;
	/**
	 * Expects a 4-byte header length, then a block holding four UTF strings, a 4-byte script size,
	 * the script bytes, a chunk count and two ints per chunk, then hOFFSET more bytes. Returns how
	 * many bytes were consumed. On an IOException it prints the error and returns 0.
	 */
	public final int parseHeader(byte[] in) {
		ch = new Vector();
		int headerSize = 0;
		try {
			DataInputStream headerInputStream = new DataInputStream(new ByteArrayInputStream(in));
			int headerLength = headerInputStream.readInt();
			if (headerLength < 0 || headerLength > in.length) {
				throw new IOException("invalid header length: " + headerLength);
			}
			byte[] headerBytes = new byte[headerLength+1];
			headerInputStream.read(headerBytes, 0, headerBytes.length);
			DataInputStream headerHHInputStream = new DataInputStream(new ByteArrayInputStream(headerBytes));
			
			String auth = headerHHInputStream.readUTF();
			String dat  = headerHHInputStream.readUTF();
			String version = headerHHInputStream.readUTF();
			String ser = headerHHInputStream.readUTF();
			int scriptSize = headerHHInputStream.readInt();
			// Bounding scriptSize by the block length keeps the allocation no larger than the
			// header block itself.
			if (scriptSize < 0 || scriptSize > headerBytes.length) {
				throw new IOException("invalid script size: " + scriptSize);
			}
			// The array is one byte longer than the script, so its last element stays 0.
			scriptBytes = new byte[scriptSize + 1];
			headerHHInputStream.read(scriptBytes, 0, scriptSize);
			int nrChunks = headerHHInputStream.readInt();
	    	
			System.out.println("Header lenght:        "+headerLength);
			System.out.println("auth:                 "+auth );
			System.out.println("date:                 "+dat  );
	    	System.out.println("version:              "+version);
	    	System.out.println("active service:       "+ser);
	    	System.out.println("dpdl-script size:     "+scriptSize);
	    	System.out.println("nr chunkz:            "+nrChunks);
			
	    	Vector chunk=null;
	    	for (int i=0; i<nrChunks; i++) {
	    		chunk = new Vector();
	    		int decompressedSize = headerHHInputStream.readInt();
	    		int compressedSize= headerHHInputStream.readInt();
	    		chunk.addElement(new Integer(decompressedSize)); chunk.addElement(new Integer(compressedSize));
	    		ch.addElement(chunk);
	    		System.out.println(" chunk *"+i+"   compr: "+compressedSize+"  uncopmr: "+decompressedSize);
	    	}
	    	headerInputStream.read(new byte[DpdlCodec.hOFFSET], 0, DpdlCodec.hOFFSET);	    	
	    	// The block read is one byte longer than headerLength, so headerLength 100 gives 4 +
	    	// 101 + 18 = 123.
	    	headerSize = in.length - headerInputStream.available();
	    	
		} catch (IOException e) {
			System.out.println("ERROR in generating Header info..."+e.getMessage());
			e.printStackTrace();
		}
		
		// A failed parse stores 0 here as well.
		lastHeaderSize = headerSize;
		return headerSize;
	}
	
	public static int lastHeaderSize = 0;	
	public static int getHeaderSize() {
		return lastHeaderSize;
	}	
}
