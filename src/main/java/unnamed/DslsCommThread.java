package unnamed;

import dsls.Viewer;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The skiing day: loads today's lift records (RMS "LiftData_yyyy/MM/dd", one
 * "id/name/-/lift/from/to[/strokes]" text each) into the lift list, behind a header entry (the
 * reference sentence) that is never listed.
 */
public final class DslsCommThread extends Thread {
	private Vector lifts = new Vector();

	public DslsCommThread(Viewer viewer, Display display) {
	}

	public final Vector getLiftList() {
		return lifts;
	}

	public final void run() {
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		RecordStoreManager store = new RecordStoreManager();
		if (store.openStore("LiftData_" + c.get(Calendar.YEAR) + (month < 10 ? "/0" : "/") + month + (day < 10 ? "/0" : "/") + day)) {
			Vector v = store.readRecordsAsList(1, 1, store.getNumRecords());
			if (v != null)
				lifts = v;
			store.closeStore();
		}
	}
}
