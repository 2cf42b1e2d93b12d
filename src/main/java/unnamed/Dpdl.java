/*
 * Exposes engine services to scripts as calls that return ints or Strings. These cover a startup
 * script, an indexed pool of script threads, one shared Bluetooth or OBEX stack, a pool of client
 * links, a device scan, and decoding of scripts into a visual data holder. The constructor prints
 * a banner, initialises the inherited runtime and creates the parser that the later parse, swap
 * and query calls use. Most calls signal failure through a return value (0, -1 or the text "null")
 * instead of an exception. Most are synchronized on the instance, so calls from different threads
 * take turns on the shared slots.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class Dpdl extends DpdlRuntime {

	private boolean debug = false;
	private DpdlParser parser;
	private SegmentSet viewContext = null;
	private DataBuilderHolder visual = null;
	private ScriptPlugin startupThread = null;
	/**
	 * Thread slots used by initThread and runThread run from 0 to threadCount - 1, here 0 to 9;
	 * createScriptThread always writes slot threadCount - 1, so it shares slot 9 with initThread.
	 */
	private int threadCount = 10;
	/**
	 * Client-link slots run from 0 to deviceCount - 1, here 0 to 4.
	 */
	private int deviceCount = 5;

	public static int MIN_LEVEL = 1;
	public static int MAX_LEVEL = 10;
	public static int STEP_LEVEL = 5;

	private ScriptPlugin[] threads = new ScriptPlugin[threadCount + 1];
	private BluetoothStack[] devices = new BluetoothStack[deviceCount];
	private XmlWriter xmlWriter = null;
	private BluetoothScanner scanner = null;
	/**
	 * allocateBtStack and allocateObexStack both store into this one field, and each allocation
	 * replaces the reference. The stack query and connection calls below all work on whichever
	 * stack was allocated last.
	 */
	private BluetoothStack stack = null;
	/**
	 * Holds the array from the most recent swapChunks call and stays set between queries.
	 */
	public int[] results = null;
	private static String version = "1.0";

	public Display display = null;
	public Displayable displayable = null;

	public Dpdl(boolean debug, Display dis) {
		this.display = dis;
		// debug is stored before initialize runs because the parser is created there with it.
		this.debug = debug;
		initialize();
	}

	private void initialize() {
		printBanner();
		initRuntime();
		parser = new DpdlParser(debug, this, this);
		log("Dpdl-Engine inited()");
	}

	/**
	 * Each call replaces any earlier startup thread; the result is 1 once the plugin exists.
	 */
	private synchronized int createStartupThread() {
		startupThread = new ScriptPlugin(this);
		if (startupThread != null) {
			return 1;
		} else {
			return 0;
		}
	}

	public final synchronized int startDpdl() {

		int result;
		if (createStartupThread() == 1) {
			// Both 1 and 0 from loadScript count as loaded and lead to init. Any other result
			// returns 0 without starting the thread; initThread, by contrast, accepts only 1.
			if ((result = startupThread.loadScript("startup.h")) == 1 || result == 0) {
				System.out.println("loaded OK");
				startupThread.init();
				return 1;
			} else {
				System.out.println("error in loading startup.h");
				return 0;
			}
		} else {
			return 1;
		}
	}

	/**
	 * Always uses slot threadCount - 1 (9), replacing whatever was there. The loadScript result is
	 * ignored, so -1 comes only from an exception.
	 */
	public final synchronized int createScriptThread(String script) {

		try {
			threads[threadCount - 1] = new ScriptPlugin(this);
			threads[threadCount - 1].loadScript(script);
			threads[threadCount - 1].init();
			return 1;
		} catch (Exception e) {
			return -1;
		}

	}

	/**
	 * Loads the script and starts its thread; runThread stops it. Returns 0 when the script does not
	 * load.
	 */
	public final synchronized int initThread(int nIndex, String script, int priority, int ms) {

		if (nIndex >= 0 && nIndex < threadCount) {
			// The slot is filled before loading, so after a failed load it stays non-null and
			// runThread still accepts that index.
			threads[nIndex] = new ScriptPlugin(this, nIndex, priority, ms);
			if (threads[nIndex].loadScript(script) != 1) {
				return 0;
			}
			threads[nIndex].init();
			log("thread inited() " + script);
			return 1;
		} else {
			log("no valid instance (range allowed: 0-" + threadCount);
			return 0;
		}
	}

	public final synchronized int runThread(int nIndex) {

		// Returns 0 for an index out of range or a slot that was never initialised.
		if (nIndex >= 0 && nIndex < threadCount && threads[nIndex] != null) {
			threads[nIndex].execute();
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The scan starts here. isDiscoveryFinished returns 1 once the scanner reports idle.
	 */
	public final synchronized int discoverDevices() {

		// Each call replaces the scanner, so isDiscoveryFinished reports only on the latest scan.
		scanner = new BluetoothScanner();
		if (scanner != null) {
			scanner.startScan();
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns 0 both before any scan and while a scan runs, so a caller cannot tell these apart.
	 */
	public final synchronized int isDiscoveryFinished() {
		if (scanner != null) {
			if (scanner.idle) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public final synchronized int allocateBtStack(int mode, int master, int rfc, int sec) {

		stack = new BluetoothStack();
		// Only the value 1 turns a flag on; 0, 2 or -1 all give false.
		boolean m = (master == 1) ? true : false;
		boolean r = (rfc == 1) ? true : false;
		boolean s = (sec == 1) ? true : false;

		if (stack != null) {
			try {
				// The first open argument is true here and false for the client links of
				// allocateBtDevice; the last argument is false here and true in allocateObexStack.
				// A failed open still leaves the new stack in the field, so the stack queries go
				// on reading it.
				stack.open(true, mode, m, r, s, false);
				return 1;
			} catch (Exception e) {
				System.out.println("Error in allocating BT Stack()");
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Returns the slot index on success and -1 for an index outside 0 to deviceCount - 1 or a link
	 * that does not open.
	 */
	public final synchronized int allocateBtDevice(int nIndex, int mode, int master, int rfc, int sec) {

		if (nIndex >= 0 && nIndex < deviceCount) {
			// As in allocateBtStack, the slot keeps the new link even when open throws and -1 is
			// returned.
			devices[nIndex] = new BluetoothStack();
			boolean m = (master == 1) ? true : false;
			boolean r = (rfc == 1) ? true : false;
			boolean s = (sec == 1) ? true : false;

			if (devices[nIndex] != null) {
				try {
					devices[nIndex].open(false, mode, m, r, s, false);
					return nIndex;
				} catch (Exception e) {
					System.out.println("Error in allocating BT Stack()");
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			System.out.println("instance between 0-" + deviceCount);
			return -1;
		}
	}

	/** Closes the client links; a script's end calls it, so a later client can reach the same peer. */
	public final synchronized void closeDevices() {
		// Links are closed but stay in their slots, so getDeviceStatus and the other slot calls
		// still reach them until allocateBtDevice replaces them.
		for (int i = 0; i < deviceCount; i++) {
			if (devices[i] != null) {
				devices[i].close();
			}
		}
	}

	public final synchronized int allocateObexStack(int mode) {

		// Replaces the same field as allocateBtStack, opening with the last flag set and the three
		// middle boolean flags off.
		stack = new BluetoothStack();

		if (stack != null) {
			try {
				stack.open(true, mode, false, false, false, true);
				return 1;
			} catch (Exception e) {
				System.out.println("Error in allocating Obex Stack()");
				return 0;
			}
		} else {
			return 0;
		}
	}

	public final synchronized int checkObexStack() {

		if (stack != null) {
			return 0;
		}
		return 0;
	}

	public final synchronized int getDeviceStatus(int nIndex) {

		// Returns -1 for an index outside 0 to 4 or for an empty slot; otherwise the link's own
		// status.
		if (nIndex >= 0 && nIndex < deviceCount) {
			if (devices[nIndex] != null) {
				return devices[nIndex].getStatus();
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public final synchronized int getDeviceMode(int nIndex) {

		if (nIndex >= 0 && nIndex < deviceCount) {
			if (devices[nIndex] != null) {
				return devices[nIndex].getMode();
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public final synchronized String getDeviceName(int nIndex) {

		if (nIndex >= 0 && nIndex < deviceCount) {
			if (devices[nIndex] != null) {
				// The slot is only checked for presence; the name comes from the static
				// BluetoothStack.getName, so every filled slot reports the same name.
				return BluetoothStack.getName();
			} else {
				return new String("null");
			}
		} else {
			System.out.println("instance between 0-" + deviceCount);
			return new String("null");
		}
	}

	/**
	 * Returns the result of send, or 0 for a bad index, an empty slot or an exception.
	 */
	public final synchronized int sendClientData(int nIndex, String buffer) {

		if (nIndex >= 0 && nIndex < deviceCount) {
			if (devices[nIndex] != null) {
				try {
					return devices[nIndex].send(buffer);
				} catch (Exception e) {
					System.out.println("I/O error in sendClientData(int dev)");
					return 0;
				}
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Every failure returns the text "null", which a caller cannot tell apart from a peer that
	 * sent that text.
	 */
	public final synchronized String readClientData(int nIndex) {

		if (nIndex >= 0 && nIndex < deviceCount) {
			if (devices[nIndex] != null) {
				try {
					String result = devices[nIndex].receive();
					return result;
				} catch (Exception e) {
					return new String("null");
				}
			} else {
				return new String("null");
			}
		} else {
			return new String("null");
		}
	}

	/**
	 * Unlike the other slot calls, this method and getDeviceSize are not synchronized. -1 means a
	 * bad index, an empty slot or an exception.
	 */
	public final int getDeviceBytes(int nIndex) {

		if (nIndex >= 0 && nIndex < deviceCount) {
			if (devices[nIndex] != null) {
				try {
					return devices[nIndex].getBytes();
				} catch (Exception e) {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public final int getDeviceSize(int nIndex) {

		if (nIndex >= 0 && nIndex < deviceCount) {
			if (devices[nIndex] != null) {
				try {
					return devices[nIndex].getSize();
				} catch (Exception e) {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}

	}

	public final synchronized int getStackState() {

		// Each stack query returns -1, or the text "null" for the String ones, until a stack has
		// been allocated.
		if (stack != null) {
			return stack.getStatus();
		} else {
			return -1;
		}
	}

	public final synchronized int getStackMode() {

		if (stack != null) {
			return stack.getMode();
		} else {
			return -1;
		}
	}

	public final synchronized String getStackName() {

		if (stack != null) {
			return stack.getServerName();
		} else {
			return "null";
		}
	}

	public final synchronized String getStackInfo() {

		if (stack != null) {
			return stack.getServerInfo();
		} else {
			return "null";
		}
	}

	public final synchronized int getStackCount() {

		if (stack != null) {
			return stack.getClientCount();
		} else {
			return -1;
		}
	}

	/**
	 * -1 covers both a missing stack and an exception while connecting.
	 */
	public final synchronized int connectClients() {

		if (stack != null) {
			try {
				return stack.connectClients();
			} catch (Exception e) {
				System.out.println("Exception in Connection to clients");
				return -1;
			}
		} else {
			return -1;

		}
	}

	public final synchronized int setStackTarget(String service) {

		if (stack != null) {
			return stack.setTarget(service);
		} else {
			return -1;
		}
	}

	public final synchronized String getStackAddress() {

		if (stack != null) {
			return stack.getAddress();
		} else {
			return "null";
		}
	}

	public final synchronized int disconnectClients() {

		if (stack != null) {
			System.out.println("DPDLAPI_disconnectServerToClients");
			return stack.disconnectClients();
		} else {
			return -1;
		}
	}

	/**
	 * Static, so it locks the class rather than an engine instance; it returns the inherited
	 * currentScript.
	 */
	public static synchronized String getCurrentScript() {

		return currentScript;
	}

	public static synchronized String getVersion() {

		return version;
	}

	/**
	 * Mode 0 decodes and prints the script, mode 1 returns 1 and does nothing else, and any other
	 * mode returns -1.
	 */
	public final synchronized int runScript(String filename, int mode) {

		byte[] buf = null;
		int result = 0;
		if (mode == 0) {
			System.out.println("Dpdl script");
			System.out.println("---------------------------------------------------------------------");
			result = parseAndStore(filename);
			// A parseAndStore result above 1 means there is a buffer to decode. Otherwise a single
			// zero byte is printed.
			if (result > 1) {
				buf = this.decode(getBuffer());
			} else {
				buf = new byte[]{(byte) 0};
			}

			// Each byte is widened with sign extension, so a byte above 127, say 0xE9, prints as
			// char 0xFFE9.
			for (int i = 0; i < buf.length; i++) {
				System.out.print((char) buf[i]);
			}
			System.out.print("\n");
			System.out.println("---------------------------------------------------------------------");
			return 1;
		} else if (mode == 1) {
			return 1;
		} else {
			return -1;
		}
	}

	public final synchronized int queryScript(String filename, String nodepath) {

		// With a single path the loop in swapChunks runs once, so res holds the array from that
		// one allocateChunks or allocateRecords call.
		String paths[] = new String[1];
		paths[0] = nodepath;
		int[] res = this.swapChunks(filename, paths);
		return res[0];
	}

	/**
	 * Item i of RuntimeInfoReader.readAll must be a String pair {selection, request}, and there must be at least
	 * paths.length items, or elementAt throws.
	 */
	private synchronized int[] swapChunks(String filename, String paths[]) {

		Vector items = new RuntimeInfoReader().readAll();
		// Each pass hands over the whole paths array, not paths[i], and overwrites results, so
		// only the last pass's array is returned. With zero paths, the previous results come back
		// unchanged.
		for (int i = 0; i < (paths.length); i++) {
			System.out.println("dbg 1");
			String item[] = (String[]) items.elementAt(i);
			System.out.println("dbg 2" + item[0] + "  " + item[1]);
			// An item whose selection entry is the text "null" always goes to allocateChunks.
			if ((item[0]).equals("null")) {
				System.out.print("dbg 3");
				System.out.print("dbg 4");
				results = allocateChunks(filename ,  parser.fragment ,   paths  ,  stageList );
				System.out.print("dbg 5");
			} else {
				System.out.print("dbg 6");
				// When both the last selection and the last request match, allocateRecords runs
				// instead, and continue skips the allocateChunks call below so that its result
				// stands.
				if ((item[0].equals(this.getLastSelection())) && (item[1].equals(this.getLastRequest()))) {
					System.out.println("Aktive module: " + this.getLastSelection() + "  module ID: " + this.getLastRequest());
					System.out.println("Dpdl_packet already swapped..");
					results = allocateRecords(filename ,  parser.fragment ,   paths  ,  stageList );
					continue;
				}
				results = allocateChunks(filename ,  parser.fragment ,   paths  ,  stageList );
			}
		}
		log("ready to query...");
		return results;
	}

	public final synchronized String getVisualValue(int nID, String typeKey) {
		if (visual != null) {
			// visual only gates access; the entries are read from the static
			// DataBuilderHolder.instance, with valid IDs 0 to getCount() - 1.
			if (nID >= 0 && nID < DataBuilderHolder.getCount()) {
				return (String) DataBuilderHolder.instance.entries[nID].get(typeKey);
			} else {
				return "null";
			}
		} else {
			log("Visualization struct is null");
			return "null";
		}
	}

	public final synchronized int getVisualCount() {

		if (visual != null) {
			return DataBuilderHolder.getCount();
		} else {
			log("Visualization struct is null");
			return 0;
		}
	}

	public final synchronized int swapScript(String filename) {
		int rebootNeeded = 0;
		// The holder is created on the first swap and reused afterwards with its count reset.
		if (visual == null) {
			visual = new DataBuilderHolder();
		} else {
			visual.resetCount();
		}
		boolean reboot = swapScriptInto(filename, visual);
		if (reboot == true) {
			rebootNeeded = 1;
		}
		return rebootNeeded;
	}

	private synchronized boolean swapScriptInto(String filename, DataBuilderHolder to) {

		// reboot starts as true, so a null buffer also reports a reboot (swapScript returns 1)
		// without rebuilding anything. Only a false result from parse clears it.
		boolean reboot = true;
		byte[] buffer = null;
		log("preparing to swap Dpdl script...");
		// stage is only logged; the decoded bytes come separately from getBuffer.
		int stage = parseAndStore(filename);
		buffer = getBuffer();
		log("Dpdl script decoded...");
		log("current H-l: " + stage);
		if (buffer == null) {
			log("Dpdl-Service not yet allocated..");
		} else {
			if (parser.parse(buffer)) {
				reboot = true;
				log("mallocDpdl:: Databuilder needs to be rebooted....  please wait...");
				rebuildVisual(to);
			} else {
				log("mallocDpdl:: NO need for Databuilder allocation...");
				reboot = false;
			}
		}
		// The holder is stored even when nothing was rebuilt.
		visual = to;
		return reboot;
	}

	/**
	 * Only prints the name and returns 1.
	 */
	public static synchronized int clearCache(String filename) {

		System.out.println("clearing Cache: " + filename);
		return 1;
	}

	private synchronized void rebuildVisual(DataBuilderHolder holder) {
		// The static holder state is cleared before the new SegmentSet is built and handed to
		// holder.
		DataBuilderHolder.reset();
		System.gc();
		// Built from the parser's current engine segments, so it must follow parser.parse.
		viewContext = new SegmentSet(parser.loader.builder, parser.engine.interfaces.activeChunks(), parser.engine.interfaces);
		holder.setData(viewContext);
	}

	public final synchronized String parseResource(String nameSpace, String buffer) {

		// A new writer is made on each call; any exception while serialising yields the text
		// "Error".
		xmlWriter = new XmlWriter();
		try {
			return xmlWriter.serialize(new ResourceStreamReader(nameSpace), buffer);
		} catch (Exception e) {
			return "Error";
		}
	}

	/**
	 * Only prints its arguments and returns 1; callCustomFunction below does the same with its
	 * name.
	 */
	public static synchronized int processXPath(String filename, String xPath, String items ,    String outXml) {

		System.out.println("processing XPath: " + filename + " " + xPath + " " + items + " " + outXml);
		return 1;
	}

	public static synchronized int callCustomFunction(String libName) {

		System.out.println("calling custom Interface function: " + libName);
		return 1;
	}

	/**
	 * Runs first in initialize, before the runtime is set up.
	 */
	private static synchronized void printBanner() {
		System.out.println("#---------------------------------------------------------------------#");
		System.out.println("#           Dpdl(tm) - Dynamic Packet Definition Language             #");
		System.out.println("#                       www.scriptvm.example                          #");
		System.out.println("#                                                                     #");
		System.out.println("# (c)opyright 2005-2010                                               #");
		System.out.println("# Author: Alex Sample               e-mail: alex.sample@mail.example  #");
		System.out.println("#                                                                     #");
		System.out.println("# A small framework to encode, store, control and visualize data in a #");
		System.out.println("# variety of applications on Embedded Systems, PDA's,  Mobile-Phones, #");
		System.out.println("# PCs and even small 8-bit Microcontroller-Chips. Dpdl also supports  #");
		System.out.println("# common protocol stacks such as tcp/ip, udp, bluetooth and IrDA.     #");
		System.out.println("#                                                                     #");
		System.out.println("# Dpdl is available as a small, portable library with its own VM      #");
		System.out.println("# For info and support visit        www.scriptvm.example              #");
		System.out.println("#---------------------------------------------------------------------#");
	}
}
