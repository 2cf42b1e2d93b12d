package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The map pins: permanent pins are kept in the RMS store "DSLSEarthViewer.pins", one
 * record each (MapPin.writeTo); search results (not permanent) live in memory only.
 */
public final class PinStore {
	private final AppContext app;
	private final Vector pins = new Vector();
	private RecordStore rms;

	public PinStore(AppContext app) {
		this.app = app;
		try {
			rms = RecordStore.openRecordStore("DSLSEarthViewer.pins", true);
			RecordEnumeration e = rms.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				byte[] data = rms.getRecord(id);
				MapPin pin = new MapPin(data, 0, data.length);
				pin.id = id;
				pins.addElement(pin);
			}
		} catch (Exception e) {
			app.logError("An error occured while loading the map pins.", e);
		}
	}

	public Enumeration elements() {
		return pins.elements();
	}

	/** A pin already held (a search result saved as a map pin) is only stored. */
	public synchronized void addPin(MapPin pin) {
		if (!pins.contains(pin)) pins.addElement(pin);
		if (pin.permanent) update(pin);
	}

	public synchronized void update(MapPin pin) {
		try {
			byte[] data = new byte[8 + pin.label.getBytes().length];
			pin.writeTo(data, 0);
			if (pin.id == -1) pin.id = rms.addRecord(data, 0, data.length);
			else rms.setRecord(pin.id, data, 0, data.length);
		} catch (Exception e) {
			app.logError("An error occured while saving a map pin.", e);
		}
	}

	public synchronized void remove(MapPin pin) {
		pins.removeElement(pin);
		try {
			if (pin.id != -1) rms.deleteRecord(pin.id);
		} catch (Exception e) {
			app.logError("An error occured while deleting a map pin.", e);
		}
		pin.id = -1;
	}

	public synchronized void clearSearchResults() {
		for (int i = pins.size() - 1; i >= 0; i--) {
			if (!((MapPin) pins.elementAt(i)).permanent) pins.removeElementAt(i);
		}
	}
}
