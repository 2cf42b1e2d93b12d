/*
 * Shows the day's lifts as a list and draws them on the viewer's map. Lift records are
 * slash-separated strings. A worker thread started by start() reads each record from the record
 * store named for today, draws it and counts it in a static counter, then repaints the map. The
 * list's commands switch to the map canvas and then either draw the selected row, replay the whole
 * day through the worker, or do nothing more.
 */
package unnamed;

import dsls.Viewer;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class LiftLogScreen extends javax.microedition.lcdui.List implements CommandListener, Runnable {

  private Thread worker = null;
  private boolean running = true;
  private String recordName = "LiftData";
  private RecordStore recordStore = null;
  private RecordEnumeration recordEnumeration = null;
  private Viewer viewer = null;
  private Display display = null;
  private PathTokenizer tokenizer = null;
  /**
   * Shared by all instances; start() resets it and run() adds one per record it draws, so
   * getLiftCount reports the last trace.
   */
  private static int liftCount = 0;

  private Command showCommand = new Command("show lift", Command.SCREEN, 1);
  private Command backCommand = new Command("back", Command.SCREEN, 1);
  private Command traceCommand = new Command("trace path", Command.SCREEN, 1);

  public LiftLogScreen(Viewer v, Display d, Vector items) {

    super("Lifts taken", javax.microedition.lcdui.List.IMPLICIT);
    this.viewer = v;
    this.display = d;
    if (items.size() == 0) {
      this.append("no data available, start a NEW Skiing Day first", null);
    }
    // Rows go in reverse vector order, from the last element down to index 1; an empty vector gets
    // the placeholder row instead.
    for (int i = items.size() - 1; i > 0; i--) {
      this.append((String) items.elementAt(i), null);
    }
    this.addCommand(this.showCommand);
    this.addCommand(this.traceCommand);
    this.addCommand(this.backCommand);
    this.setCommandListener(this);
  }

  /**
   * Sets no display, commands or listener; run() itself needs only the viewer and its map canvas.
   */
  public LiftLogScreen(Viewer v) {

    super("Lifts taken", javax.microedition.lcdui.List.IMPLICIT);
    this.viewer = v;
  }

  public final void start() {

    liftCount = 0;
    this.worker = new Thread(this);
    this.running = true;
    this.worker.start();
  }

  public static int getLiftCount() {
    return liftCount;
  }

  public final void run() {

    // The body runs once because running is cleared after the first pass. The store name is the
    // record name, an underscore and getDateString(), so each day reads its own store.
    while (this.running) {
      String storeName = this.recordName + "_" + getDateString();

      openStore(storeName);
      Vector storeRecords = null;
      // A null from readRecords, on a missing enumeration or a read error, skips drawing but still
      // closes the store and repaints.
      if ((storeRecords = readRecords()) != null) {
        for (int i = 0; i < storeRecords.size(); i++) {
          this.drawLift((String) storeRecords.elementAt(i));
          liftCount++;
        }
      }
      this.running = false;
      closeStore();
      this.viewer.mapCanvas.repaint();
    }
  }

  private void openStore(String id) {

    try {
      // Creates the store if it does not exist; on failure only a message is printed and both
      // fields keep their earlier values.
      this.recordStore = RecordStore.openRecordStore(id, true, RecordStore.AUTHMODE_ANY, false);
      if (this.recordStore != null) {
        this.recordEnumeration = this.recordStore.enumerateRecords(null, null, true);
        this.recordEnumeration.keepUpdated(true);
        System.out.println("OK " + id);
      }
    } catch (Exception e) {
      System.out.println("error in opening Path Store");
    }
  }

  private void closeStore() {

    try {
      if (this.recordStore != null) {
        this.recordStore.closeRecordStore();
      }
    } catch (Exception e) {
      System.out.println("error in closing rec store");
    }
  }

  private Vector readRecords() {

    Vector storedPoints = new Vector();
    if (this.recordEnumeration != null) {
      try {
        Enumeration records = RecordStoreManager.recordsInOrder(this.recordStore);
        while (records.hasMoreElements()) {
          // Each record's bytes are decoded with the platform's default character encoding.
          storedPoints.addElement(new String((byte[]) records.nextElement()));
        }
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
    return storedPoints;
  }

  private void drawLift(String item) {

    // Fields are taken by position: 0 id, 1 logical name, 3 physical name, 4 and 5 map x and y, 6
    // strokes. For "7/A/_/P/120/45/s" that gives x 120 and y 45; the array holds at most ten
    // tokens.
    String[] items = new String[10];

    if (item != null) {
      this.tokenizer = new PathTokenizer(item, "/", false);
      int index = 0;
      while (this.tokenizer.hasMoreElements()) {
        items[index] = this.tokenizer.nextToken();
        index++;
      }
      String id = items[0];
      String logicalName = items[1];
      String physicalName = items[3];
      String strokes = items[6];
      int xMap = 0;
      int yMap = 0;
      try {
        xMap = Integer.parseInt(items[4].trim());
        yMap = Integer.parseInt(items[5].trim());

      } catch (Exception e) {
        // A non-numeric offset, or fewer than six fields (items[4] stays null and trim throws),
        // sets xMap to -1 so nothing is drawn.
        xMap = -1;
        System.out.println("error in parsing DSLSItem data offsets : DSLSCommThread");
      }
      if (xMap != -1 && yMap != -1) {
        try {
          this.viewer.showDslsItem(Constants.liftItemType, logicalName, xMap, yMap, id, physicalName);
          // Strokes is null when the record has fewer than seven fields, so only the item marker
          // is shown.
          if (strokes != null) {
            this.viewer.mapCanvas.drawPath(strokes);
          }
        } catch (Exception e) {
          System.out.println("error in drawing to canvas");
        }
      }
    }
  }

  static String getDateString() {

    String dateString = null;
    Calendar cal = null;
    try {
      // What is today?
      cal = Calendar.getInstance();
      // Tokenize this date into its relevant parts.
      int year = cal.get(Calendar.YEAR);
      // Calendar months count from zero, so adding one gives 1 to 12.
      int month = cal.get(Calendar.MONTH) + 1;
      int day = cal.get(Calendar.DAY_OF_MONTH);
      dateString = year + "/" + padTwoDigits(month) + "/" + padTwoDigits(day) + "";
    } catch (Exception e) {
      return "date_error";
    }
    return dateString;
  }

  private static String padTwoDigits(int n) {

    // Single digits get a leading zero: 7 gives "07", while 12 stays "12".
    return ("" + (n < 10 ? "0" : "") + n);
  }

  public final void commandAction(Command c, Displayable d) {

    String liftString = null;
    int index = -1;

    if (c == this.showCommand) {
      // The row's own text is parsed as a lift record; with no selection the command does nothing.
      if ((index = LiftLogScreen.this.getSelectedIndex()) != -1) {
        liftString = LiftLogScreen.this.getString(index);
        this.display.setCurrent(this.viewer.mapCanvas);
        this.drawLift(liftString);
        return;
      }
    } else if (c == this.traceCommand) {
      this.display.setCurrent(this.viewer.mapCanvas);
      // Replays every record in today's store on the map through a new worker thread.
      this.start();
      return;
    } else if (c == this.backCommand) {
      this.display.setCurrent(this.viewer.mapCanvas);
    }
  }
}
