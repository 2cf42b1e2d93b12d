/*
 * Reads position sentences from a Bluetooth serial device named by this NameValue's name and keeps
 * the latest parsed fix. connect() opens the btspp link, and the record store when logging is on,
 * then starts a thread that runs run(). run() reads carriage-return-terminated lines, trims them
 * into lastSentence, parses them with NmeaParser and, while logging, appends changed sentences to
 * the store. The loop runs only while this.thread is the running thread, so disconnect() and a
 * later connect() end it at its next check.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class GpsReceiver extends NameValue implements Runnable {
   private Thread thread;
   private ValueHolder fixStore;
   private StreamConnection connection;
   private InputStreamReader reader;
   private String lastSentence = "null";
   private Display display = null;
   private RecordStoreManager recordStore = null;
   private boolean logging = false;

   public GpsReceiver(NameValue nameValue) {
      super(nameValue.getName(), nameValue.value);
      this.fixStore = new ValueHolder();
      this.recordStore = new RecordStoreManager();
      Calendar.getInstance();
   }

   public GpsReceiver(NameValue nameValue, Display display) {
      super(nameValue.getName(), nameValue.value);
      this.display = display;
      this.fixStore = new ValueHolder();
      this.recordStore = new RecordStoreManager();
      Calendar.getInstance();
   }

   private void showError(String error) {
      if (this.display != null) {
         Alert alert = new Alert(error);
         this.display.setCurrent(alert);
      }

   }

   /**
    * -1 means there is no record store.
    */
   public final int getRecordCount() {
      return this.recordStore != null ? this.recordStore.getNumRecords() : -1;
   }

   public final synchronized void connect() throws IOException {
      this.connection = (StreamConnection)Connector.open(new StringBuffer().append("btspp://").append(this.getName()).append(":1").toString(), 1);
      this.reader = new InputStreamReader(this.connection.openInputStream());

      // A failure to open the store is only printed; the link and the reader thread still start.
      try {
         String storeName = "dsls_gps_data";
         if (this.logging && this.recordStore != null)
            this.recordStore.openStore(storeName);
      } catch (Exception e) {
         System.out.println("error in opening GPS Data store");
      }

      // Replacing the field makes a loop left over from an earlier connect see it is no longer
      // this.thread and exit.
      this.thread = new Thread(this);
      this.thread.start();
   }

   /**
    * IOExceptions on close are ignored, so the fields are still cleared and the store closed.
    */
   public final synchronized void disconnect() {
      try {
         if (this.reader != null)
            this.reader.close();

         if (this.connection != null)
            this.connection.close();
      } catch (IOException e) {
      }

      this.reader = null;
      this.connection = null;
      this.thread = null;
      if (this.recordStore != null)
         this.recordStore.closeStore();

   }

   public final Place getLastFix() {
      return this.fixStore.value;
   }

   public final String getLastSentence() {
      synchronized(this.lastSentence) {
         return new String(this.lastSentence);
      }
   }

   public final void run() {
      // Makes the alert appear at most once per run, while every parse failure is still printed.
      int errorShown = 0;
      // Holds the previous sentence, so an identical sentence repeated in a row is stored only
      // once.
      String lastLogged = "null";

      while(Thread.currentThread() == this.thread) {
         try {
            String line = new String();
            int ch;

            // read one sentence up to the carriage return
            String lastLine;
            // Collects characters until a carriage return (13), one char at a time; stops at end of stream.
            while ((ch = this.reader.read()) != 13) {
               if (ch == -1)
                  return;
               line = new StringBuffer().append(line).append((char)ch).toString();
            }

            // Drops the first and last characters of what was read; for example "abcd" becomes
            // "bc". An empty or one-character line gives "".
            lastLine = line.length() < 2 ? "" : line.substring(1, line.length() - 1);
            this.lastSentence = lastLine;

            try {
               Place fix = NmeaParser.parseSentence(lastLine);
               if (this.recordStore != null && this.logging) {
                  if (!lastLogged.equals(lastLine)) {
                     this.recordStore.addRecord(lastLine.getBytes());
                  }

                  lastLogged = lastLine;
               }

               // A null fix leaves the previous fix in place.
               if (fix != null)
                  this.fixStore.value = fix;
            } catch (Exception e) {
               System.out.println("Error in parsing GPS Data string");
               if (errorShown == 0) {
                  this.showError("error in gps");
                  errorShown = 1;
               }
            }
         } catch (IOException e) {
            // After a read error the loop waits 2 seconds and then tries again.
            try {
               Thread.sleep(2000L);
            } catch (InterruptedException ie) {
            }

            e.printStackTrace();
         }
      }

   }
}
