package unnamed;

/**
 * The shared base of the Dpdl codec and packet classes: their size limits, the RMS store names and
 * two helpers.
 */
public class BaseStore {

	public static int maxChunks = 32;
	public static int maxFields = 16;
	// at least maxFields: DpdlInterface copies every field name into paramNames
	public static int maxParams = 16;
	public static int cellsPerSegment = 16;
	public static int blockSize = 512;
	// the starting length of ResourceStream's shared read buffer, which grows for a longer resource
	public static int readBufferSize = 120000;

	public static String primaryKey = "DpdlPacket";
	public static String secondaryKey = "DpdlServices";

	/**
	 * The whole resource, exactly as many bytes as it holds.
	 */
	public static byte[] loadFile(String name) {
		return new ResourceStream(name).readAll();
	}

	public static void logMessage(String message) {
		System.out.println(message);
	}
}
