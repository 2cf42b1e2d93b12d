package unnamed;

import java.util.Calendar;

/**
 * 
 * this class is used to perform the data recording
 * 
 */
public final class GpsRecorder implements Runnable {
    private Thread thread; /** the recording thread */
    private volatile boolean recording;  /** true if the recorder is recording data */
    public KmlExporter data;
    public int intervalSec; /** the sampling interval */
    private DeviceScanner controller;  /** supplies the places to record */
    private RecordStoreManager store = null; /** RMS object for saving data */
    private boolean storeEnabled = true; /** should data be saved? */
    private String recordPrefix = "GpsData";


    /**
     * This constructor starts the thread at once, while the other leaves it for start() or toggle().
     * Recording still waits for start or toggle.
     */
    public GpsRecorder(DeviceScanner controller) {
        this.controller = controller;
        intervalSec = 5;
        data = new KmlExporter();
        recording = false;
        openStore();
        thread = new Thread(this);
        thread.start();
    }

    public GpsRecorder(DeviceScanner controller, int intervalSec) {
        this.controller = controller;
        this.intervalSec = intervalSec;
        data = new KmlExporter();
        recording = false;
        openStore();
        thread = new Thread(this);
    }

    /** open the RMS store */
    private void openStore() {
        // Always true in this class.
        if (!storeEnabled) return;

        try {
            //open store
            String recordName;
            store = new RecordStoreManager();
            System.out.println("opening Daily Record..");
            // One store per day, named like "GpsData_YYYY/MM/DD". If dateStamp fails it is
            // "GpsData_".
            recordName = recordPrefix+"_" + dateStamp();
            if (store.openStore(recordName)) {
                System.out.println("Record opened:" + recordName);
            } else {
                System.out.println("cannot open: " + recordName);
            }
        }
        catch (Exception e) {
            System.out.println("error in opening path store");
        }
    }
    /**
     * method to set started a stopped state of recorder
     * starts the thread when requested
     */
    public final void start() {
        this.recording = true;
        //start thread if necessary
        if (!this.thread.isAlive())
        {
            this.thread.start();
        }

    }

    /** stop recording */
    public final void stop() {
        this.recording = false;
    }

    /**
     * toggle existing state of recorder
     * 
     */
    public final void toggle() {
        // Switching on goes through start(), which starts the thread if necessary.
        if (this.recording) this.recording = false
            ; else if (!this.recording) this.start()
            ;
    }

    public final void run()
    {
        Place lastPlace = null;
        Place place;
        boolean sameName;
        // Never exits. Exceptions are printed and the loop continues. intervalSec is read on each
        // pass, so 5 means 5000 ms and a change applies from the next sleep.
        while (true)
            try
            {
                Thread.sleep(1000 * this.intervalSec);
                if(this.recording)
                {
                    if(this.controller != null)
                    {
                        System.out.println("Rec");
                        //add record to store
                        place = this.controller.readPlace();
                        sameName = false;

                        // A run of places with the same name and type is stored once.
                        if ((lastPlace != null) && (place != null)) sameName = place.sameNameAndType(lastPlace);
                        if ((place != null) && !sameName)
                        {
                            if (store != null) store.addRecord(place.sentence.getBytes());

                            lastPlace = place;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                System.err.println("Error in rec thread: " + e.toString());
            }
    }

    private String dateStamp() {
        String dateStr = null;
        try {
            Calendar d;
            int year, month, day;
            d = Calendar.getInstance();
            year = d.get(Calendar.YEAR);
            // Calendar months are zero-based.
            month = d.get(Calendar.MONTH) + 1;
            day = d.get(Calendar.DAY_OF_MONTH);
            dateStr = year + "/" + padTwo(month) + "/" + padTwo(day);
        } catch (Exception e) {
            dateStr = "";
        }
        return dateStr;
    }

    /** pads a number to two digits */
    private static String padTwo(int number) {
        // For example, 7 -> "07" and 12 -> "12".
        return (number<10)?"0" + number:"" + number;
    }
}
