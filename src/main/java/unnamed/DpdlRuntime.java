package unnamed;

import java.util.Vector;

/**
 * The Dpdl runtime state over the packet buffer and store (RamBuffer): the module and spec a
 * packet's header selects, and whether they differ from the last packet's.
 */
public class DpdlRuntime extends RamBuffer {
	/** The module of the last packet header read. */
	public static String currentScript = "null";
	private static String lastSelection = "null", lastRequest = "null";
	/** Header tags read since the last reset. */
	private static int changes;

	/** The chunks swapped in. */
	public Vector stageList = new Vector();
	/** True when the last header selects another module or spec than the one before. */
	public boolean ready;
	private String selection = "null", request = "null";

	public void initRuntime() {
		reset();
		ready = false;
	}

	public void log(String message) {
		logMessage(message);
	}

	public static String getLastSelection() {
		return lastSelection;
	}

	public static String getLastRequest() {
		return lastRequest;
	}

	public static void reset() {
		changes = 0;
	}

	public static void collectGarbage() {
		System.gc();
	}

	public void selectScript(String module) {
		selection = module;
		changes++;
	}

	public void selectRequest(String spec) {
		request = spec;
		changes++;
	}

	public void setMode(String mode) {
		changes++;
	}

	public void setVersion(String version) {
		changes++;
	}

	/** True once the header's four tags are read; then ready tells whether the selection changed. */
	public boolean isChangeLimitReached() {
		if (changes < 4) {
			return false;
		}
		ready = !(selection.equals(lastSelection) && request.equals(lastRequest));
		lastSelection = currentScript = selection;
		lastRequest = request;
		return true;
	}
}
