/*
 * Runs one script on a thread of its own and answers the calls the interpreter cannot resolve
 * itself. loadScript reads a resource into the inherited text. init starts run, which executes it
 * via runAll and then closes Dpdl's devices however the script ended. resolveExternal routes each
 * external call by name prefix: MIDPLIB_ to the NativeBridge, DPDLAPI_ to the Dpdl engine,
 * anything else to local built-ins. Those built-ins share state across calls: named in-memory
 * arrays, file readers indexed by handle, a start time and an end-of-file flag.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Runs a Dpdl script (text lines, see ScriptInterpreter) on its own thread and serves its calls: DPDLAPI_*
 * go to Dpdl, MIDPLIB_* to this plugin's NativeBridge (its forms, canvases and record stores live
 * there), the rest to the native built-ins of DpdlCommands' table.
 */
public final class ScriptPlugin extends ScriptRunner implements Runnable {
	private Dpdl dpdl;
	private NativeBridge bridge;
	private int priority;
	private boolean stopped, eof;
	private long startTime;
	private Random random = new Random();
	private Hashtable arrays = new Hashtable();
	private Vector files = new Vector();

	/**
	 * Passes -1 as the bridge's selectedIndex and Dpdl.STEP_LEVEL as the thread priority.
	 */
	public ScriptPlugin(Dpdl dpdl) {
		this(dpdl, -1, Dpdl.STEP_LEVEL, 0);
	}

	/** priority is a Thread priority (Dpdl.MIN_LEVEL..MAX_LEVEL); ms is not used. */
	public ScriptPlugin(Dpdl dpdl, int index, int priority, int ms) {
		this.dpdl = dpdl;
		this.priority = priority;
		bridge = new NativeBridge(dpdl, dpdl.display, dpdl.displayable);
		bridge.selectedIndex = index;
	}

	/** Adds the lines of the script resource; 1 when read, -1 when it is missing. */
	public int loadScript(String path) {
		try {
			InputStreamReader in = new ResourceStreamReader(path);
			StringBuffer text = new StringBuffer();
			// The whole resource is read before setText, so a failure partway through leaves the
			// text unchanged and returns -1.
			for (int c; (c = in.read()) != -1;) {
				text.append((char) c);
			}
			in.close();
			setText(text.toString());
			return 1;
		} catch (Exception e) {
			System.out.println("no Dpdl script " + path);
			return -1;
		}
	}

	/** Starts the script on its own thread. */
	public void init() {
		Thread t = new Thread(this);
		t.setPriority(priority);
		t.start();
	}

	/** Stops the script at its next call. */
	public void execute() {
		// The flag is checked only in resolveExternal, so a script making no external calls keeps
		// running until it ends.
		stopped = true;
	}

	public void run() {
		try {
			runAll();
		} catch (Exception e) {
			System.out.println("Dpdl script ended: " + e);
		}
		// Reached after a normal end and after any Exception, including the "stopped"
		// ScriptException thrown once execute was called.
		dpdl.closeDevices();
	}

	public Object resolveExternal(String name, Vector args) throws ScriptException {
		if (stopped) {
			throw new ScriptException("stopped");
		}
		if (name.startsWith("MIDPLIB_")) {
			return bridge.invoke(name, args);
		}
		return name.startsWith("DPDLAPI_") ? api(name, args) : builtin(name, args);
	}

	private Object api(String n, Vector a) throws ScriptException {
		if (n.equals(DpdlCommands.dpdlGetVersion)) return Dpdl.getVersion();
		if (n.equals(DpdlCommands.dpdlGetEngineVersion)) return "" + DpdlCodec.myVersion;
		if (n.equals(DpdlCommands.dpdlGetResultSet)) return dpdl.getVisualValue(i(a, 0), s(a, 1));
		if (n.equals(DpdlCommands.dpdlProcessXPath)) return dpdl.parseResource(s(a, 0), s(a, 1));
		if (n.equals(DpdlCommands.btReadClientData)) return dpdl.readClientData(a.size() > 0 ? i(a, 0) : 0);
		if (n.equals(DpdlCommands.btGetClientAddr)) return dpdl.getDeviceName(i(a, 0));
		if (n.equals(DpdlCommands.btGetServerAddr)) return dpdl.getStackAddress();
		// The commands below yield an int that is boxed as an Integer at the end; any DPDLAPI_
		// name not listed goes to throwUnknownExternal.
		int r;
		if (n.equals(DpdlCommands.dpdlGetNrResults)) r = dpdl.getVisualCount();
		else if (n.equals(DpdlCommands.dpdlMallocService)) r = dpdl.swapScript(s(a, 0));
		else if (n.equals(DpdlCommands.dpdlSwapChunk)) r = dpdl.queryScript(s(a, 0), s(a, 1));
		else if (n.equals(DpdlCommands.dpdlProcessXPathVar)) r = Dpdl.processXPath(s(a, 0), s(a, 1), s(a, 2), s(a, 3));
		else if (n.equals(DpdlCommands.dpdlPrintScript)) r = dpdl.runScript(s(a, 0), i(a, 1));
		else if (n.equals(DpdlCommands.dpdlCallExtension)) r = Dpdl.callCustomFunction(s(a, 0));
		else if (n.equals(DpdlCommands.dpdlClearCache)) r = Dpdl.clearCache(s(a, 0));
		else if (n.equals(DpdlCommands.dpdlCreateThread)) r = dpdl.initThread(i(a, 0), s(a, 1), i(a, 2), i(a, 3));
		else if (n.equals(DpdlCommands.dpdlExecScript)) r = dpdl.createScriptThread(s(a, 0));
		else if (n.equals(DpdlCommands.btDiscoverDevices)) r = dpdl.discoverDevices();
		else if (n.equals(DpdlCommands.btDiscoveryFinished)) r = dpdl.isDiscoveryFinished();
		else if (n.equals(DpdlCommands.btCreateServer)) r = dpdl.allocateBtStack(i(a, 0), i(a, 1), i(a, 2), i(a, 3));
		else if (n.equals(DpdlCommands.btCreateClient)) r = dpdl.allocateBtDevice(i(a, 0), i(a, 1), i(a, 2), i(a, 3), i(a, 4));
		else if (n.equals(DpdlCommands.btSendClientData)) r = dpdl.sendClientData(i(a, 0), s(a, 1));
		else if (n.equals(DpdlCommands.btConnectServerToClients)) r = dpdl.connectClients();
		else if (n.equals(DpdlCommands.btDisconnectServerToClients)) r = dpdl.disconnectClients();
		else if (n.equals(DpdlCommands.btCreateObexServer)) r = dpdl.allocateObexStack(i(a, 0));
		else return throwUnknownExternal(n);
		return new Integer(r);
	}

	/** The native built-ins; readln (no console) and write (resources are read-only) are not served. */
	private Object builtin(String n, Vector a) throws ScriptException {
		if (n.equals("substring")) return s(a, 0).substring(i(a, 1), i(a, 2));
		if (n.equals("getMemArrayInt") || n.equals("getMemArrayStr")) return array(a).elementAt(i(a, 1));
		if (n.equals("read")) return readLine((InputStreamReader) files.elementAt(i(a, 0)));
		// Built-ins with no value of their own, such as println or close, return 1. randInt keeps
		// the top i(a,0) bits of a random int, read unsigned, then takes them modulo i(a,1): with
		// 8 and 10, a value from 0 to 255 becomes 0 to 9.
		int r = 1;
		if (n.equals("println")) System.out.println(a.elementAt(0));
		else if (n.equals("print")) System.out.print(a.elementAt(0));
		else if (n.equals("randInt")) r = (random.nextInt() >>> (32 - i(a, 0))) % i(a, 1);
		else if (n.equals("nextInt")) r = random.nextInt(i(a, 0));
		else if (n.equals("abs")) r = Math.abs(i(a, 0));
		else if (n.equals("strlen")) r = s(a, 0).length();
		else if (n.equals("setStartTime")) startTime = System.currentTimeMillis();
		else if (n.equals("getEndTime")) r = (int) (System.currentTimeMillis() - startTime);
		else if (n.equals("sleepNative")) r = sleep(i(a, 0));
		else if (n.equals("allocMemArray")) arrays.put(a.elementAt(0), new Vector(i(a, 1)));
		else if (n.equals("putMemArrayInt") || n.equals("putMemArrayStr")) array(a).addElement(a.elementAt(1));
		else if (n.equals("getMemArraySize")) r = array(a).size();
		else if (n.equals("open")) r = open(s(a, 0));
		else if (n.equals("eof")) r = eof ? 1 : 0;
		else if (n.equals("close")) files.setElementAt(null, i(a, 0));
		else if (n.equals("api")) DpdlCommands.printCommandTable();
		else return throwUnknownExternal(n);
		return new Integer(r);
	}

	/**
	 * Arguments are cast unchecked: a wrong type or missing argument raises a runtime exception
	 * rather than a ScriptException.
	 */
	private static int i(Vector a, int n) {
		return ((Integer) a.elementAt(n)).intValue();
	}

	private static String s(Vector a, int n) {
		return (String) a.elementAt(n);
	}

	private Vector array(Vector a) throws ScriptException {
		Vector v = (Vector) arrays.get(a.elementAt(0));
		if (v == null) {
			throw new ScriptException("no array " + a.elementAt(0));
		}
		return v;
	}

	private static int sleep(int ms) {
		try {
			Thread.sleep(ms);
			return 1;
		} catch (InterruptedException e) {
			// An interrupted sleep returns 0 to the script instead of 1.
			return 0;
		}
	}

	/** Opens a resource to read by lines; returns its handle, or -1. */
	private int open(String path) {
		// A handle is the reader's Vector index. close only nulls its slot, so indexes keep rising
		// and are never reused. Reading a closed handle fails inside readLine and yields an empty
		// line with eof set.
		try {
			files.addElement(new ResourceStreamReader(path));
			return files.size() - 1;
		} catch (Exception e) {
			return -1;
		}
	}

	private String readLine(InputStreamReader in) {
		StringBuffer line = new StringBuffer();
		int c = -1;
		try {
			// The newline is dropped, but a carriage return before it is kept. eof is set only
			// when the stream ends or fails before a newline, so a last line without one comes
			// back with eof already 1.
			while ((c = in.read()) != -1 && c != '\n') {
				line.append((char) c);
			}
		} catch (Exception e) {
			c = -1;
		}
		eof = c == -1;
		return line.toString();
	}
}
