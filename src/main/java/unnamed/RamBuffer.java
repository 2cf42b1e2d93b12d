package unnamed;

/**
 * Keeps one static byte buffer shared by all instances. The first constructor call allocates
 * buff_size bytes. parseAndStore replaces the buffer with the script of a parsed file and returns
 * the header size.
 */
public class RamBuffer extends StorageManager {
	public static byte[] buffer;
	public static int initialized=0;
	
	public RamBuffer() {
		super();
		if (initialized==0) {
			allocate();
			System.out.println("RAM init()");
			initialized=1;
		} else System.out.println("RAM ok");
	}
	
	public static void allocate(){
		buffer = new byte[buff_size];
	}
	
	public static void setBuffer(byte[] buff) {
		buffer=buff;
	}
	
	public static byte[] getBuffer() {
		return buffer;
	}
	
	public final int parseAndStore(String whatFile) {
		int re=parseHeader(loadFile(whatFile));	
		setBuffer(getScript());
		return re;
	}
}
