package unnamed;

import dsls.Viewer;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The skiing day: loads today's lift records (RMS "LiftData_yyyy/MM/dd", one
 * "id/name/-/lift/from/to[/strokes]" text each) into the lift list, behind a header entry (the
 * reference sentence) that is never listed.
 */
public final class SkiingDay extends Thread {
	private Vector lifts = new Vector();

	public SkiingDay(Viewer viewer, Display display) {
	}

	public final Vector getLiftList() {
		return lifts;
	}

	public final void run() {
		RecordStoreManager store = new RecordStoreManager();
		if (store.openStore("LiftData_" + LiftLogScreen.getDateString())) {
			Vector v = store.readRecordsAsList(1, 1, -1);
			if (v != null)
				lifts = v;
			store.closeStore();
		}
	}
}
