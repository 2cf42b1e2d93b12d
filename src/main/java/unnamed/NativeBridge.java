/*
 * Exposes MIDP alerts, forms, canvases, record stores and calendar fields to a caller through
 * invoke. invoke matches a command name against DpdlCommands constants, reads positional arguments
 * from a Vector, and returns an Integer status or a String. Forms, canvases and open record stores
 * live in fixed slot arrays addressed by an integer index, so a caller first creates or opens a
 * slot and then passes that index to later commands. Canvas drawing goes onto an off-screen image
 * that paint copies to the screen. Ok on a form or canvas returns the display to the displayable
 * given to the constructor.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class NativeBridge
{


	/**
	 * The slot sizes are static fields, so they are set at class initialization, before any
	 * instance field is set. These arrays therefore get 10, 20 and 10 slots even though the sizes
	 * are declared below them.
	 */
	private FormScreen[] forms = new FormScreen[maxForms];
	static private int maxForms = 10;

	private RecordStore[] recordStores = new RecordStore[maxRecordStores];
	/**
	 * Holds one enumeration per record-store slot, at the same index as its store.
	 */
	private RecordEnumeration[] enumerations = new RecordEnumeration[maxRecordStores];
	static private int maxRecordStores = 20;

	private CanvasScreen[] canvases = new CanvasScreen[maxCanvases];
	static private int maxCanvases = 10;

	/**
	 * Counts successful opens. openRecordStore takes it modulo maxRecordStores to pick the next
	 * slot.
	 */
	private int recordStoreCursor = 0;

	private Display display = null;
	private Displayable displayable = null;
	
	/**
	 * Passed to controller.runThread when Cancel is chosen on a form. Nothing in this class
	 * assigns it.
	 */
	public int selectedIndex = -1;
	/**
	 * One field shared by all canvases. It holds the Graphics from whichever canvas was painted
	 * last, and setCanvasColor on any canvas also sets the colour on it.
	 */
	public Graphics graphics = null;
	private Dpdl controller = null;

	public NativeBridge(Dpdl c, Display display, Displayable displayable)
	{
		this.display = display;
		this.displayable = displayable;
		this.controller = c;
	}

	/**
	 * Reads a Calendar field constant, such as Calendar.YEAR, from a fresh Calendar for the
	 * current time. Any exception yields -1.
	 */
	private static int getCalendarField(int tag) {
		try {
			Calendar calendar = null;
			calendar = Calendar.getInstance();
			return calendar.get(tag);
		} catch (Exception e) {
			return -1;
		}
	}

	private String getDateString() {
		return buildDateString();
	}

	/**
	 * Type 0 gives INFO, 1 WARNING and 2 ALARM. Any other value falls back to INFO.
	 */
	public final int showAlert(String title, String text, int type) {
		Alert alert = null;
		if (type == 0)
			alert = new Alert(title, text, null, AlertType.INFO);
		else if (type == 2)
			alert = new Alert(title, text, null, AlertType.ALARM);
		else if (type == 1)
			alert = new Alert(title, text, null, AlertType.WARNING);
		else
			alert = new Alert(title, text, null, AlertType.INFO);

		// The alert is built even with no display. The return value only reports whether it was
		// shown.
		if (display != null) {
			display.setCurrent(alert);
			return 1;
		}
		return 0;
	}

	/**
	 * Replaces any form already in the slot and shows the new one at once if a display is set.
	 * Returns the index, or -1 when the index is outside 0-9.
	 */
	private int createForm(int index, String name) {
		if (index < 0 || index >= maxForms)
			return -1;

		forms[index] = new FormScreen(name);
		if (display != null)
			display.setCurrent(forms[index]);
		return index;
	}

	private int clearForm(int index) {

		if (index < 0 || index >= maxForms || forms[index] == null)
			return -1;
		forms[index].deleteAll();
		return 1;
	}

	/**
	 * Unlike clearForm, a bad index or empty slot here returns 0, not -1.
	 */
	private int appendToForm(int index, String label) {

		if (index < 0 || index >= maxForms)
			return 0;

		if (forms[index] != null) {
			forms[index].append(label);
			return 1;
		} else
			return 0;
	}

	/**
	 * A form with Ok and Cancel commands that handles both itself. Ok goes back to the main
	 * displayable, and Cancel asks the controller about the selected entry.
	 */
	final class FormScreen extends Form implements
			javax.microedition.lcdui.CommandListener {
		public FormScreen(String title) {
			super(title);
			okCommand = new Command("Ok", Command.SCREEN, 100);
			cancelCommand = new Command("Cancel", Command.SCREEN, 101);
			addCommand(okCommand);
			addCommand(cancelCommand);
			setCommandListener(this);
		}

		public final void commandAction(javax.microedition.lcdui.Command c,
				Displayable s) {
			if (c == this.okCommand) {
				display.setCurrent(displayable);
			} else if (c == this.cancelCommand) {
				// Only a result of 1 counts as stopped. Any other value shows the error text, and
				// both outcomes use the INFO alert type.
				int result = controller.runThread(selectedIndex);
				if (result == 1)
					showAlert("status", "Service Stopped", 0);
				else
					showAlert("error", "Service Not Stopped", 0);
			}
		}

		public Command okCommand;
		public Command cancelCommand;
	}

	// Graphics bundle

	private int createCanvas(int index) {
		// Creates the canvas and its buffer but does not show it; showCanvas does that.
		if (index < 0 || index >= maxCanvases)
			return -1;
		canvases[index] = new CanvasScreen();
		return index;
	}

	private int showCanvas(int index) {
		if (index < 0 || index >= maxCanvases || canvases[index] == null)
			return 0;

		if (display != null) {
			display.setCurrent(canvases[index]);
			return 1;
		}
		return 0;
	}

	private int setCanvasColor(int index, int r, int g, int b) {
		// An empty slot prints the same range message as an out-of-range index.
		if (index < 0 || index >= maxCanvases || canvases[index] == null) {
			System.out.println("out of range 0-" + maxCanvases);
			return 0;
		} else {
			canvases[index].setColor(r, g, b);
			return 1;
		}
	}

	private int repaintCanvas(int index) {
		if (index < 0 || index >= maxCanvases || canvases[index] == null) {
			System.out.println("out of range 0-" + maxCanvases);
			return 0;
		} else {
			// repaint only schedules a paint, which then copies the buffer. Drawing calls made
			// before it stay off screen until that paint runs.
			canvases[index].refresh();
			return 1;
		}
	}

	private int recreateCanvasImage(int index) {
		if (index < 0 || index >= maxCanvases || canvases[index] == null) {
			System.out.println("out of range 0-" + maxCanvases);
			return 0;
		} else {
			canvases[index].recreateBuffer();
			return 1;
		}
	}

	private int drawCanvasText(int index, String name, int x, int y, int config)
	{
		if (index < 0 || index >= maxCanvases || canvases[index] == null) {
			System.out.println("out of range 0-" + maxCanvases);
			return 0;
		} else {
			canvases[index].drawText(name, x, y, config);
			return 1;
		}
	}

	private int drawCanvasLine(int index, int x1, int y1, int x2, int y2) {
		if (index < 0 || index >= maxCanvases || canvases[index] == null) {
			System.out.println("out of range 0-" + maxCanvases);
			return 0;
		} else {
			canvases[index].drawLine(x1, y1, x2, y2);
			return 1;
		}
	}

	private int drawCanvasRect(int index, int x1, int y1, int w, int h) {
		if (index < 0 || index >= maxCanvases || canvases[index] == null) {
			System.out.println("out of range 0-" + maxCanvases);
			return 0;
		} else {
			canvases[index].drawRect(x1, y1, w, h);
			return 1;
		}
	}

	private int fillCanvasRect(int index, int x1, int y1, int w, int h) {
		if (index < 0 || index >= maxCanvases || canvases[index] == null) {
			System.out.println("out of range 0-" + maxCanvases);
			return 0;
		} else {
			canvases[index].fillRect(x1, y1, w, h);
			return 1;
		}
	}

	// record store slots are reused round-robin
	private int openRecordStore(String name, int authMode, int writable, int createIfNecessary)
	{
		// For example, the 21st successful open gives 20 % 20 = 0 and closes whatever slot 0
		// held. If the cursor ever wraps past Integer.MAX_VALUE, the remainder is negative and the
		// check below returns -1.
		int index = recordStoreCursor % maxRecordStores;
		if (index < 0 || index >= maxRecordStores)
			return -1;
		try {
			// Closing first frees the slot, so if the open below throws, the slot is left null.
			// writable and createIfNecessary count as true only when they equal 1.
			closeRecordStore(index);
			recordStores[index] = RecordStore.openRecordStore(name,createIfNecessary == 1);
			recordStores[index].setMode(authMode,writable == 1);
			// The cursor advances only after both calls succeed. If setMode throws, the opened
			// store stays in the slot until the next open closes it and reuses the same index.
			recordStoreCursor++;
			return index;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * There is no range check here. An index outside 0-19 throws inside the try and returns 0, the
	 * same as an empty slot.
	 */
	private int closeRecordStore(int index) {
		try {
			if (recordStores[index] == null)
				return 0;
			recordStores[index].closeRecordStore();
			recordStores[index] = null;
			// The enumeration slot is cleared along with the store, so enumerateRecords builds a
			// fresh one for whatever store next takes this index.
			enumerations[index] = null;
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Works by name, apart from the slots. A store still open in a slot makes the platform call
	 * throw, which returns 0.
	 */
	static private int deleteRecordStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	private int getRecordCount(int index) {
		try {
			if (recordStores[index] == null)
				return -1;
			return recordStores[index].getNumRecords();
		} catch (Exception e) {
			return -1;
		}
	}

	private int enumerateRecords(int index, int keepUpdated) {
		try {
			// An existing enumeration is kept and 0 is returned; resetEnumeration or
			// rebuildEnumeration restart it instead. An empty store slot or a bad index throws
			// here and yields -1.
			if (enumerations[index] != null)
				return 0;
			// With no filter and no comparator it covers every record in no defined order.
			// keepUpdated equal to 1 makes it follow later changes to the store.
			enumerations[index] = recordStores[index].enumerateRecords(null,
					null, keepUpdated == 1);
			return 1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * There is no try here, so the index must be in 0-19. An empty enumeration slot returns -1.
	 */
	private int resetEnumeration(int index) {
		if (enumerations[index] != null) {
			enumerations[index].reset();
			return 1;
		} else {
			return -1;
		}
	}

	private int rebuildEnumeration(int index) {
		if (enumerations[index] != null) {
			enumerations[index].rebuild();
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Counts the records the enumeration currently covers, which can differ from getRecordCount
	 * when it is not kept updated.
	 */
	private int getEnumerationCount(int index) {
		if (enumerations[index] != null) {
			return enumerations[index].numRecords();
		} else {
			return -1;
		}
	}

	/**
	 * Record IDs are positive, so -1 cannot be mistaken for one. It also comes back once the
	 * enumeration has no more records, because that exception is caught.
	 */
	private int nextRecordId(int index) {
		try {
			if (enumerations[index] == null)
				return -1;
			return enumerations[index].nextRecordId();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Size in bytes of one record. An empty slot, a bad index or an unknown ID gives -1.
	 */
	private int getRecordSize(int index, int recordid) {
		try {
			if (recordStores[index] == null)
				return -1;
			return recordStores[index].getRecordSize(recordid);
		} catch (Exception e) {
			return -1;
		}
	}

	private int addRecord(int index, String data) {
		if (index < 0 || index >= maxRecordStores)
			return -1;
		try {
			if (recordStores[index] == null)
				return -1;
			// getBytes uses the platform default encoding, and readRecord decodes with the same
			// default.
			byte a[] = data.getBytes();
			// Returns the ID the store assigns to the new record.
			return recordStores[index].addRecord(a, 0, a.length);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Replaces the whole content of an existing record and returns 1. An empty slot, a bad index
	 * or an unknown ID gives -1.
	 */
	private int setRecord(int index, int recordId, String data) {
		if (index < 0 || index >= maxRecordStores)
			return -1;
		try {
			if (recordStores[index] == null)
				return -1;
			byte a[] = data.getBytes();
			recordStores[index].setRecord(recordId, a, 0, a.length);
			return 1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Every failure returns the string "null", not a null reference.
	 */
	private String readRecord(int index, int recordId) {
		if (index < 0 || index >= maxRecordStores)
			return "null";
		try {
			if (recordStores[index] == null)
				return "null";
			byte record[] = recordStores[index].getRecord(recordId);
			return new String(record);
		} catch (Exception e) {
			return "null";
		}
	}

	/**
	 * Returns 1 when deleted and 0 for a bad index or empty slot. It returns -1 when the store
	 * throws, as it does for an unknown ID.
	 */
	private int deleteRecord(int index, int recordid) {
		if (index < 0 || index >= maxRecordStores)
			return 0;
		try {
			if (recordStores[index] == null)
				return 0;
			recordStores[index].deleteRecord(recordid);
			return 1;
		} catch (Exception e) {
			return -1;
		}
	}

	private String buildDateString() {
		String result = null;
		try {
			Calendar calendar = Calendar.getInstance();
			// MONTH counts from zero, hence the +1. A month field of 2 and a day of 5 give
			// year/03/05.
			result =  calendar.get(Calendar.YEAR) + "/" + padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "/" + padTwoDigits(calendar.get(Calendar.DATE)) + "";	
		} catch (Exception e) {
			result = "date_error";
		}
		return result;
	}

	/**
	 * Values under 10 get a leading zero: 7 becomes "07" and 12 stays "12".
	 */
	private static String padTwoDigits(int n) {
		return (n < 10 ? "0" : "") + n + "";
	}
	
	/**
	 * A canvas that keeps its own off-screen image. Drawing calls go to the image, and paint
	 * copies it to the screen.
	 */
	final class CanvasScreen extends Canvas implements
			javax.microedition.lcdui.CommandListener {
		public CanvasScreen() {
			// The buffer takes the canvas size at construction. recreateBuffer makes a new one at
			// the current size, and what was drawn before is lost; the colour stays.
			buffer = Image.createImage(getWidth(), getHeight());
			pen = buffer.getGraphics();
			System.out.println( "Graphic device inited()");
			okCommand = new Command("Ok", Command.SCREEN, 100);
			cancelCommand = new Command("Cancel", Command.SCREEN, 101);
			addCommand(okCommand);
			addCommand(cancelCommand);
			setCommandListener(this);
		}

		public final void paint(Graphics g) {
			// The Graphics from the latest paint is kept so setColor can also set its colour; it
			// stays null until the canvas has been painted once.
			graphics = g;
			if (buffer != null) {
				// The buffer is drawn once at the top-left corner with no scaling.
				g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		public final void refresh() {
			repaint();
		}

		public final void recreateBuffer() {
			buffer = Image.createImage(getWidth(), getHeight());
			int color = pen.getColor();
			pen = buffer.getGraphics();
			pen.setColor(color);
		}

		public final void setColor(int r, int g, int b) {
			// The shared Graphics may belong to another canvas. The pen colour is what this
			// canvas's drawing calls use.
			if (graphics != null)
				graphics.setColor(r, g, b);
			pen.setColor(r, g, b);
		}

		public final void drawRect(int x, int y, int w, int h) {
			// This and the drawing methods below write only to the buffer, never to the screen
			// directly.
			pen.drawRect(x, y, w, h);
		}

		public final void fillRect(int x, int y, int w, int h)
		{
			pen.fillRect(x, y, w, h);
		}

		public final void drawLine(int x1, int y1, int x2, int y2) {
			pen.drawLine(x1, y1, x2, y2);
		}

		public final void drawText(String s, int x, int y, int confg) {
			pen.drawString(s, x, y, confg);
		}

		public final void commandAction(javax.microedition.lcdui.Command c,
				Displayable s) {
			// Cancel is registered on the canvas but does nothing here.
			if (c == this.okCommand) {
				display.setCurrent(displayable);
			}
		}

		public Image buffer;
		/** The buffer's one Graphics, so the colour set on it holds for the drawing calls after. */
		private Graphics pen;
		public Command okCommand;
		public Command cancelCommand;
	}

	/**
	 * Each branch reads its arguments in the same order as the parameters of the helper it calls.
	 * A missing argument or one of the wrong type throws out of invoke rather than returning a
	 * status.
	 */
	public final Object invoke(String command, Vector args) {
		if (command.equals(DpdlCommands.midpAlert)) {
			int index = 0;
			String title = (String) args.elementAt(index++);
			String text = (String) args.elementAt(index++);
			int alertType = ((Integer) args.elementAt(index++)).intValue();
			return new Integer(showAlert(title, text, alertType));
		} else if (command.equals(DpdlCommands.midpForm)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			String name = (String) args.elementAt(i++);
			return new Integer(createForm(index, name));
		} else if (command.equals(DpdlCommands.midpFormAppend)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			String label = (String) args.elementAt(i++);
			return new Integer(appendToForm(index, label));
		} else if (command.equals(DpdlCommands.midpFormClear)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(clearForm(index));
		} else if (command.equals(DpdlCommands.midpCanvas)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(createCanvas(index));
		} else if (command.equals(DpdlCommands.midpGraphicsSetCurrent)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(showCanvas(index));
		} else if (command.equals(DpdlCommands.midpGraphicsSetColor)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			int r = ((Integer) args.elementAt(i++)).intValue();
			int g = ((Integer) args.elementAt(i++)).intValue();
			int b = ((Integer) args.elementAt(i++)).intValue();
			return new Integer(setCanvasColor(index, r, g, b));
		} else if (command.equals(DpdlCommands.midpGraphicsRepaint)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(repaintCanvas(index));
		} else if (command.equals(DpdlCommands.midpGraphicsClear)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(recreateCanvasImage(index));
		} else if (command.equals(DpdlCommands.midpGraphicsDrawString)) {

			// Argument order is index, text, x, y and then the anchor flags passed to drawString.
			int index = ((Integer) args.elementAt(0)).intValue();
			String name = (String) args.elementAt(1);
			int x = ((Integer) args.elementAt(2)).intValue();
			int y = ((Integer) args.elementAt(3)).intValue();
			int confg = ((Integer) args.elementAt(4)).intValue();
			return new Integer(drawCanvasText(index, name, x, y, confg));
		} else if (command.equals(DpdlCommands.midpGraphicsDrawLine)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			int x1 = ((Integer) args.elementAt(i++)).intValue();
			int y1 = ((Integer) args.elementAt(i++)).intValue();
			int x2 = ((Integer) args.elementAt(i++)).intValue();
			int y2 = ((Integer) args.elementAt(i++)).intValue();
			return new Integer(drawCanvasLine(index, x1, y1, x2, y2));
		} else if (command.equals(DpdlCommands.midpGraphicsFillRect)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			int x1 = ((Integer) args.elementAt(1)).intValue();
			int y1 = ((Integer) args.elementAt(2)).intValue();
			int w = ((Integer) args.elementAt(3)).intValue();
			int h = ((Integer) args.elementAt(4)).intValue();
			return new Integer(fillCanvasRect(index, x1, y1, w, h));
		} else if (command.equals(DpdlCommands.midpGraphicsDrawRect)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			int x1 = ((Integer) args.elementAt(1)).intValue();
			int y1 = ((Integer) args.elementAt(2)).intValue();
			int w = ((Integer) args.elementAt(3)).intValue();
			int h = ((Integer) args.elementAt(4)).intValue();
			return new Integer(drawCanvasRect(index, x1, y1, w, h));
		} else if (command.equals(DpdlCommands.midpOpenRs)) {
			int i = 0;
			String name = (String) args.elementAt(i++);
			int authMode = ((Integer) args.elementAt(i++)).intValue();
			int writable = ((Integer) args.elementAt(i++)).intValue();
			int createIfNecessary = ((Integer) args.elementAt(i++)).intValue();
			return new Integer(openRecordStore(name, authMode, writable,
					createIfNecessary));
		} else if (command.equals(DpdlCommands.midpCloseRs)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(closeRecordStore(index));
		} else if (command.equals(DpdlCommands.midpDeleteRs)) {
			String recordStore = (String) args.elementAt(0);
			return new Integer(deleteRecordStore(recordStore));
		} else if (command.equals(DpdlCommands.midpGetNumRecords)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(getRecordCount(index));
		} else if (command.equals(DpdlCommands.midpEnumRecords)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			int keepUpdated = ((Integer) args.elementAt(i++)).intValue();
			return new Integer(enumerateRecords(index, keepUpdated));
		} else if (command.equals(DpdlCommands.midpResetEnum)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(resetEnumeration(index));
		} else if (command.equals(DpdlCommands.midpRebuildEnum)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(rebuildEnumeration(index));
		} else if (command.equals(DpdlCommands.midpGetEnumNumRecords)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(getEnumerationCount(index));
		} else if (command.equals(DpdlCommands.midpGetNextRecordId)) {
			int index = ((Integer) args.elementAt(0)).intValue();
			return new Integer(nextRecordId(index));
		} else if (command.equals(DpdlCommands.midpGetRecordSize)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			int recordId = ((Integer) args.elementAt(i++)).intValue();
			return new Integer(getRecordSize(index, recordId));
		} else if (command.equals(DpdlCommands.midpAddRsData)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			String data = (String) args.elementAt(i++);
			return new Integer(addRecord(index, data));
		} else if (command.equals(DpdlCommands.midpSetRsData)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			int recordId = ((Integer) args.elementAt(i++)).intValue();
			String data = (String) args.elementAt(i++);
			return new Integer(setRecord(index, recordId, data));
		} else if (command.equals(DpdlCommands.midpGetRsData)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			int recordId = ((Integer) args.elementAt(i++)).intValue();
			// Only this branch and the calendar-date branch return a String. Every other branch
			// returns an Integer.
			return new String(readRecord(index, recordId));
		} else if (command.equals(DpdlCommands.midpDeleteRsData)) {
			int i = 0;
			int index = ((Integer) args.elementAt(i++)).intValue();
			int recordId = ((Integer) args.elementAt(i++)).intValue();
			return new Integer(deleteRecord(index, recordId));
		} else if (command.equals(DpdlCommands.midpGetCalendarField)) {
			int fieldName = ((Integer) args.elementAt(0)).intValue();
			// The argument is a Calendar field constant, passed straight through.
			return new Integer(getCalendarField(fieldName));

		} else if (command.equals(DpdlCommands.midpGetCalendarDate)) {
			return new String(getDateString());
		}
		// An unrecognised command name returns -1, the same value many helpers use for failure.
		return new Integer(-1);
	}
}
