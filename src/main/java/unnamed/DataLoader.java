package unnamed;

import dsls.Viewer;

import java.util.Vector;

/**
 * 
 * class responsible to load the DSLS slope and lift data
 * for the search from RMS stores
 * 
 */

public final class DataLoader
    implements Runnable {
    private Vector slopes; // vector holding the slope names
    private Vector lifts;  // vector hilding the lift names
    private RecordStoreManager slopeStore;
    private RecordStoreManager liftStore;
    private boolean running;
    public boolean loaded; // are we loaded?
    /**
     * Compared by value in getItems. Any other type yields an empty vector.
     */
    public static int SLOPE_TYPE = 3; // flag for identifying slopes
    public static int LIFT_TYPE = 4; // flag for lifts
    private Viewer viewer;

    public DataLoader(Viewer viewer) {
        slopes = new Vector(500, 20);
        lifts = new Vector(500, 20);
        slopeStore = null;
        liftStore = null;
        this.running = true;
        this.loaded = false;
        this.viewer = viewer;
        new Thread(this);
    }

    public final void run() {
        // The body runs once, because running is cleared at its end.
        while (this.running) {
            System.out.println("loading Thread started..");
            this.loaded = this.loadData();
            if (this.loaded) {
                this.viewer.showAlert("Full Data Loaded");
                System.out.println("loaded OK");

            }
            else {
                this.viewer.showAlert("No DSLS Data found");
                System.out.println("loaded ERROR");
            }
            this.running = false;
            // The stores are closed whether or not loading succeeded.
            this.liftStore.closeStore();
            this.slopeStore.closeStore();
            this.liftStore = null;
            this.slopeStore = null;
        }
    }

    /**
     * loads the slope and lift descriptions
     * from the RMS.
     */
    private boolean loadData() {
        try {
            System.out.println("loading DSLS Data into Cache..");
            boolean ok;
            this.slopeStore = new RecordStoreManager();
            this.liftStore = new RecordStoreManager();
            ok = this.slopeStore.openStore("dsls_altabadia_slopes");
            boolean ok2 = this.liftStore.openStore("dsls_altabadia_lifts");
            int numLiftRecords = 0;
            int numSlopeRecords = 0;
            numLiftRecords = this.liftStore.getNumRecords();
            numSlopeRecords = this.slopeStore.getNumRecords();
            this.lifts =
			   this.liftStore.readRecordsAsList(1, 0, numLiftRecords);
            this.slopes =
			     this.slopeStore.readRecordsAsList(1, 0, numSlopeRecords);
            // Both lists are read before the open results are checked. Either open failing or
            // either list being null counts as no data.
            if ((!ok) || (!ok2) || (this.lifts == null) ||
		(this.slopes == null))
                return false;
            ok = true;
            return ok;

        }
        catch (Exception e) {
            System.out.println("ERROR in loading DSLS Data into Cache");

            return false;
        }
    }

    /**
     * public method to fetch the description of all slopes
     * or lifts containes in the vector.
     * @param type type of desired descriptions
     * @return a vector holding string descriptions.
     */
    public final Vector getItems(int type, int step, int min, int max) {
        // Returns null until loaded. Indices run from min to max-1 in steps of step, so min 0, max
        // 10, step 3 gives 0, 3, 6 and 9. step must be at least 1, and max must not exceed the
        // list size.
        Vector vec = new Vector();
        if (!loaded) {return null;}
        for (int i = min; i < max; i+=step) {
            if (type == SLOPE_TYPE) vec.addElement(this.slopes.elementAt(i));
            else if (type == LIFT_TYPE) vec.addElement(this.lifts.elementAt(i));
        }

        return vec;
    }
}
