/*
 * Draws GPS fixes, kept as NMEA sentence records, onto an SVG map canvas and keeps running speed
 * and distance totals for them. A track is drawn in one of two ways. loadTrack and drawSequence
 * draw a Vector or a range of record ids in one go. startStore or startReplay start a thread whose
 * run calls drawTrace or pollLatestRecord each second until stopRunning. Every fix is placed by
 * computeOffset relative to firstFix, scaled by the inherited calibration and rotated about
 * rotateCx/rotateCy, then added as an SVG element just after the node with id "accesspoint".
 * describeFix updates the Decimal-form totals and the active paint, which the drawing thread and
 * SyncTask share through synchronized methods.
 */
package unnamed;

import com.tinyline.svg.SVGDocument;
import com.tinyline.svg.SVGImageElem;
import com.tinyline.svg.SVGLineElem;
import com.tinyline.svg.SVGNode;
import com.tinyline.svg.SVGRaster;
import com.tinyline.svg.SVGRectElem;
import com.tinyline.svg.SVGSVGElem;
import com.tinyline.svg.SVGTextElem;
import com.tinyline.tiny2d.TinyColor;
import com.tinyline.tiny2d.TinyRect;
import com.tinyline.tiny2d.TinyString;
import com.tinyline.tiny2d.TinyTransform;

import dsls.Viewer;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

 /**
  * Inherits mapOriginX/Y, mapRotation, longitudeScale, latitudeScale and referenceGpsSentence from
  * CalibrationStore; they are read here but never assigned. As a Runnable it is the body of the
  * drawing thread that startStore and startReplay start.
  */
 final public class  GpsTracer  extends CalibrationStore  implements Runnable
{
   
    /**
     * Shared by loadTrack, startStore and startReplay, each of which opens a store into it.
     * loadTrack closes it after drawing, while stopRunning closes it only when an enumeration is
     * open.
     */
    private RecordStore recordStore = null;
    /**
     * Set only by startStore and startReplay, cleared by stopRunning; readLastRecord and
     * readAllRecords return null while it is null.
     */
    private RecordEnumeration recordEnumeration = null; 
    /**
     * The drawing thread running this object's run; every startStore or startReplay creates a new
     * one.
     */
    private Thread thread = null; 
    /**
     * Checked once per pass by run and cleared by stopRunning, which clears SyncTask's own flag
     * too.
     */
    public boolean running = true; 

    /**
     * Map origin: computeOffset measures every fix from it and returns null while it is null.
     * drawSequence and drawTrace set it from index 0, which is the reference sentence whenever the
     * records come from readRecordRange or readAllRecords; SyncTask reads its speed.
     */
    public Place firstFix = null;  
    /**
     * The fix drawn just before the current one, so each segment or position line runs from its
     * offset to the new fix's offset.
     */
    public Place lastFix = null; 
    /**
     * Set to a new Place made from the fix last passed to describeFix; its time gives the interval
     * to the next fix.
     */
    public Place previousFix = null; 

   public Viewer viewer = null; 
   public Display display = null; 

   /**
    * Mode codes compared by run, drawSegment, drawMarker and the store openers to choose the
    * store, the sampling and the paint.
    */
   public static int MODE_TRACK = 1; 
   public static int MODE_PATH = 2;   
   public static int MODE_LIFTS = 3; 
   public static int MODE_SLOPES = 4; 
   public static int MODE_WAYPOINT = 6; 
   public static int MODE_LIFT_RUN = 7; 

    /**
     * Selects what run does on each pass; loadTrack, startStore and startReplay set it before any
     * drawing or thread start.
     */
    public int mode = MODE_TRACK; 

    // Sequence related variables 
    private int sequenceSize = 0; 
   
    /**
     * Last sentence pollLatestRecord handled; a newest record equal to it is not drawn again. It
     * starts as the four-letter text null, not as a null reference, so the first real record
     * always differs.
     */
    private String lastText = new String("null"); 

     /**
      * These accumulators hold Decimal's long form and are combined only through its add,
      * multiply and divide, never plain arithmetic.
      */
     private long totalKm = 0; 

    /**
     * Average speed in Decimal form, recomputed by describeFix as sumSpeed divided by sumTime
     * after every fix.
     */
    private long avgSpeed = 0; 
    
    // speed times seconds, summed: divided by sumTime it gives the average speed over time
    private long sumSpeed = 0; 

    /**
     * Seconds summed over all fixes passed to describeFix, in Decimal form; the divisor that turns
     * sumSpeed into avgSpeed.
     */
    private long sumTime = 0; 

    /**
     * Second thread that re-describes firstFix once a second; created only for the modes named in
     * the checks in startStore and startReplay.
     */
    private SyncTask syncTask = null;

    /**
     * These flags gate two things: whether startStore opens the record managers, and whether
     * describeFix logs raw sentences to them.
     */
    private boolean liftsLoaded = false; 
    private boolean slopesLoaded = false; 

    /**
     * Receive raw sentence bytes from describeFix when logging is enabled; both are rebuilt on
     * every startStore.
     */
    private RecordStoreManager liftRecorder = null; 
    private RecordStoreManager slopeRecorder = null; 

    /**
     * Pivot and angle applied to every element drawn here; the constructor and resetView load them
     * from the calibration, replacing the initial 125. computeOffset also maps firstFix exactly
     * onto the pivot.
     */
    public int rotateCx = 0; 
    public int rotateCy = 0; 
    public int rotateAngle = 125; 

    /**
     * Fixed paints chosen by setPaint per mode; a line or marker uses the same color for fill and
     * stroke.
     */
    public TinyColor colorRed = new TinyColor(0xffff0000); 
    public TinyColor colorYellow = new TinyColor(0xffffff00); 
    public TinyColor colorGreen = new TinyColor(0xff000080); 
    public TinyColor colorDarkGreen = new TinyColor(0xff1d7519); 
    public TinyColor colorBlue = new TinyColor(0xff0000ff); 
    public TinyColor colorBlack = new TinyColor(0xff000000); 
    public TinyColor colorMarker = new TinyColor(0xfff87924); 

    /**
     * The paint the next newPaint call snapshots. setPaint writes both fields and newPaint reads
     * both under the object lock, so one PaintStyle never mixes the color of one setPaint call
     * with the width of another.
     */
    public TinyColor activeColor = new TinyColor(0xffff0000); 
    public int activeWidth = 1; 

    /**
     * viewer supplies the mapCanvas every draw method works on and display is used for alerts. The
     * rotation starts from the inherited calibration origin and angle.
     */
    public GpsTracer(Viewer viewer, Display display) {

        this.viewer = viewer; 
        this.display = display; 

        this.rotateCx = mapOriginX;
        this.rotateCy = mapOriginY;
        this.rotateAngle = mapRotation;
    }

     /**
      * Undoes any outside change to the public rotate fields by reloading them from the
      * calibration; only elements drawn afterwards use the restored values.
      */
     public final void resetView() {
         
        rotateCx = mapOriginX;
        rotateCy = mapOriginY;
        rotateAngle = mapRotation;
     }


      /**
       * Replaces the current screen with an info alert showing msg; does nothing when no display
       * was given.
       */
      private void showAlert(String msg) {

        if(display != null) {

            Alert ap = new Alert("",
            msg,
            null,
            AlertType.INFO);

            display.setCurrent(ap);
        }
     }

     /**
      * Draws each waypoint whose name starts with the lower-cased code, so code "ab" matches "abc"
      * but not "Abc". The node whose id is the waypoint name is copied to the position; if no such
      * node exists, a black text label goes in after the red dot. Waypoints without an offset, as
      * while firstFix is null, are not drawn, but the map canvas is still made current for every
      * match.
      */
     public final void drawWaypoints(String code, Vector waypoints) {

        int size = waypoints.size(); 

        for(int i = 0; i < size; ++i) {

            Waypoint w = (Waypoint) waypoints.elementAt(i); 
            // Lower-casing runs on every pass but yields the same text after the first one.
            code = code.toLowerCase(); 

            if(w.name.startsWith(code)) {

                System.out.println("draw waypoint: " + code); 
                Offset offset = null;
                offset = computeOffset(w.longitude, w.latitude);
                
                if (offset != null) {

                    // The list index keeps ids of same-named waypoints apart, e.g. index 3 and
                    // name "peak" give "waypoint3peak".
                    String id = "waypoint" + i + w.name; 

                    // False means no node has the waypoint name as its id, and the text label is
                    // the fallback.
                    if(!copyIconAtPosition(w.name, offset.x, offset.y, false, true)) {

                        drawRedDotLabel(id, w.name, offset.x, offset.y, colorBlack, true, rotateAngle);
                    }
                }

                 display.setCurrent(viewer.mapCanvas);
            }            
        }
     }

     /**
      * Labels every waypoint from Settings at its offset. The node whose id is the waypoint name
      * is copied there; failing that, a black text element with id "waypoint" + name goes right
      * after the "accesspoint" node. These labels turn by the fixed angle 125 rather than
      * rotateAngle. Returns at once when Settings has no waypoint list.
      */
     public final void drawAccessPoints() {

        new Settings(viewer);
        Vector waypoints = Settings.getWaypoints();

        if(waypoints == null) {

            return;
        }

        int size = waypoints.size();

        for(int i = 0; i < size; ++i) {

            Waypoint w = (Waypoint) waypoints.elementAt(i); 
            Offset offset = null;
            offset = computeOffset(w.longitude, w.latitude);

            if (offset != null) {

                String id = "waypoint" + w.name; 

                if(!copyIconWithAnchor(w.name, offset.x, offset.y, false, true)) {

                    drawLabel("accesspoint", id, w.name, offset.x, offset.y, colorBlack, true, 125);
                }
            }            
        }
     }

     /**
      * Draws one stored track in a single pass. With track null it opens the mode's record store
      * and reads ids startIndex to lastIndex from it; otherwise the Vector's sentences are drawn.
      * After drawSequence returns, any open store is closed.
      */
     public final void loadTrack(Vector track, int mode, String color,
      int startIndex, int lastIndex, String title, String iconImg) {

        // Spacing between sampled record ids for readRecordRange. Lifts and lift runs use -1,
        // which means first, last and middle only. Slopes use 2, which drawSequence turns into 1.
        // A path uses 150, so startIndex 1 reads ids 1, 151, 301 and so on. Any other mode keeps
        // 1.
        int sampleStep = 1; 

        if(track == null) {

            try {

                if(mode == MODE_LIFTS || mode == MODE_LIFT_RUN) {

                    //Instantiate the record store
                    recordStore = RecordStore.openRecordStore("dsls_altabadia_lifts", 
                    true, RecordStore.AUTHMODE_ANY, true);

                    sampleStep = -1; 

                }
                else if(mode == MODE_SLOPES) {

                    recordStore = RecordStore.openRecordStore("dsls_altabadia_slopes", 
                    true, RecordStore.AUTHMODE_ANY, true);

                    sampleStep = 2; 
                }
                else if(mode == MODE_PATH) {

                     recordStore = RecordStore.openRecordStore("dsls_gps_path", 
                    true, RecordStore.AUTHMODE_ANY, true);

                     sampleStep = 150; 
                }

             }catch (Exception error){
                // The alert is shown and drawing still goes ahead with whatever recordStore holds.
                System.out.println("error in opening Item Store");

                showAlert("ERROR: no Resort Data available");
             }
           
        } 

        this.mode = mode;
        // startIndex becomes the first record id and lastIndex the last one; -1 means up to
        // getNumRecords() - 1.
        drawSequence(track, mode, color, sampleStep, startIndex, lastIndex, title, iconImg);                

              // Closing here ends the store this call used; a later startStore or startReplay
              // opens its own.
              try {

                    if(recordStore != null) { recordStore.closeRecordStore(); }
                  }
                  catch (Exception e){

                    System.out.println("GpsTracer: error in closing recordstore...");
              }

     }



     /**
      * Starts live tracking for mode. The path store name is used only when mode is MODE_PATH;
      * lift and slope modes open their own fixed store and other modes open none.
      */
     public final void startMode(int mode) {

        String storeName = "dsls_gps_path";
        startStore(mode, storeName);
     }

     
     /**
      * Only MODE_LIFTS, MODE_LIFT_RUN, MODE_SLOPES and MODE_PATH open a store here. After that
      * come an enumeration over the store, a reset of the totals, the drawing thread and, for
      * other modes such as MODE_TRACK, SyncTask. A failed open is only logged and the thread still
      * starts; if no enumeration gets opened, its reads return null.
      */
     private void startStore(int mode, String name) {

         try {

                    //Instantiate the record store
              if(mode == MODE_LIFTS || mode == MODE_LIFT_RUN) {

                    recordStore = RecordStore.openRecordStore("dsls_altabadia_lifts", 
                    true, RecordStore.AUTHMODE_ANY, true);
                }
                else if(mode == MODE_SLOPES) {

                    recordStore = RecordStore.openRecordStore("dsls_altabadia_slopes", 
                    true, RecordStore.AUTHMODE_ANY, true);
                }
                else if(mode == MODE_PATH) {

                    recordStore = RecordStore.openRecordStore(name, 
                    true, RecordStore.AUTHMODE_ANY, true);
                }
                  

                if(recordStore != null) {

                    // readLastRecord and readAllRecords only test this enumeration for null and
                    // read through RecordStoreManager.recordsInOrder instead. keepUpdated(true)
                    // lets it follow records added while tracking goes on.
                    recordEnumeration = recordStore.enumerateRecords(null, null, true);

                    //constrain the keepUpdated feature
                    recordEnumeration.keepUpdated(true);
                }

             }catch (Exception error){
                System.out.println("error in opening Path Store");
             }

             liftRecorder = new RecordStoreManager(); 
             slopeRecorder = new RecordStoreManager(); 

             if(liftsLoaded) {
                liftRecorder.openStore("dsls_altabadia_lifts");
             }

             if(slopesLoaded) {
                slopeRecorder.openStore("dsls_altabadia_slopes");
             }

             // The totals restart so avgSpeed and totalKm cover only this run, and sequenceSize 0
             // lets drawTrace draw the first batch it finds.
             resetAccumulators();

             // mode and running are set before the thread starts; otherwise run could see the
             // previous mode, or a cleared flag, and exit at once.
             this.mode = mode; 
             running = true; 

            //start drawing Route thread
              thread = new Thread(this); 
              thread.start(); 


              // SyncTask runs only for modes outside lifts, slopes, lift runs and path, e.g.
              // MODE_TRACK or MODE_WAYPOINT.
              if(this.mode != MODE_SLOPES && this.mode != MODE_LIFTS && this.mode != MODE_LIFT_RUN && this.mode != MODE_PATH) {

                 syncTask = new SyncTask(); 
                 syncTask.start();
              }
     }

     /**
      * Replays a store that already exists. Opening with create set to false throws when the store
      * is missing, and then nothing is reset or started. The enumeration is not kept updated,
      * since a replay reads what is already stored. Unlike startStore, the check below also gives
      * MODE_LIFT_RUN a SyncTask.
      */
     public final void startReplay(int mode, String storeName) {

        try {

            System.out.println("opening rs: " + storeName); 

            //Instantiate the record store
            recordStore = RecordStore.openRecordStore(storeName, false, RecordStore.AUTHMODE_ANY, false);

            if(recordStore != null) {

                recordEnumeration = recordStore.enumerateRecords(null, null, true);

                //constrain the keepUpdated feature
                recordEnumeration.keepUpdated(false);

                resetAccumulators();
                this.mode = mode; 
                running = true; 

                //start drawing Route thread
                thread = new Thread(this); 
                thread.start(); 


                if(this.mode != MODE_SLOPES && this.mode != MODE_LIFTS && this.mode != MODE_PATH) {

                    syncTask = new SyncTask(); 
                    syncTask.start();
                }

              }

         }catch (Exception error){
            System.out.println("error in opening Path Store");
         }
     }
    

    /**
     * The run loop, and SyncTask's, end after the current pass and sleep. The store and
     * enumeration opened by startStore or startReplay are released.
     */
    public final void stopRunning(boolean showalert, String msg) {

                // Threads are not joined: a pass already under way runs on, and its reads return
                // null once the enumeration is cleared below.
                running = false; 
                if(syncTask != null) { syncTask.running = false; }
                // The store is closed only when an enumeration exists, so a store opened by
                // loadTrack is left for loadTrack to close.
                if(recordEnumeration != null) {
                    recordEnumeration.destroy();
                    recordEnumeration = null;
                    try { recordStore.closeRecordStore(); } catch (Exception e) { }
                }

                if(showalert) {
                    showAlert(msg);                   
                }
                
    }


    /**
     * One pass per second until running is cleared. MODE_PATH traces every sixth record; lifts,
     * slopes and lift runs trace every second record. MODE_TRACK draws only the newest record, and
     * any other mode just sleeps. drawTrace ends with stopRunning, so tracing stops after the
     * first pass that finds new records.
     */
    public final void run() {

        while (running) {

          if(mode == MODE_PATH) {

              drawTrace(5);                    
          } 
          else if(mode == MODE_LIFTS || mode == MODE_SLOPES || mode == MODE_LIFT_RUN) {

                drawTrace(1);                    
          }
          else if(mode == MODE_TRACK) {

                pollLatestRecord();
        }

            // thread sleeps to decrease CPU and memory consumptions and
              // then wakes up to continue execution
              try {

                  // The sleep also paces how often the store is re-read; an interrupt is only
                  // logged and the loop continues.
                  Thread.sleep(1000);
              }catch (Exception sleep){
                System.out.println("error in thread sync: GpsTracer");
              }

        }
    }

    /** A fix time hhmmss in seconds: 122200 is 1 s after 122159. */
    private static int secondsOf(int hhmmss) {
        // Division splits the digits: 122159 gives 12 * 3600 + 21 * 60 + 59 = 44519 seconds.
        return hhmmss / 10000 * 3600 + hhmmss / 100 % 100 * 60 + hhmmss % 100;
    }

    /**
     * Zero in Decimal form, ready for a new run; no record of the new store counts as drawn.
     */
    private void resetAccumulators() {
                sequenceSize = 0;
                totalKm = new Decimal("0.0").value; 

                avgSpeed = new Decimal("0.0").value; 
               
                sumSpeed = new Decimal("0.0").value;  
            
                sumTime = new Decimal("0.0").value;  
    }

   /**
    * Adds one fix to the running totals and returns the status text, e.g. "(Km/h)" + speed + "
    * (Km)" + distance + " (Avg km/h)" + average. A currSpeed of -1 makes the speed come from the
    * fix itself; any other value only picks the branch. Speeds of 8 to 20 km/h set a thick dark
    * green paint and add no distance, while all others set a thin red paint and add distance.
    * Synchronized because the drawing thread and SyncTask both call it and share previousFix and
    * the totals.
    */
   public final synchronized String describeFix(Place place, int currSpeed, boolean logEnabled) {

        int previousTime = 0; 
        // 30 seconds is the interval assumed for the first fix, or when the previous fix carries
        // time 0.
        int nSecs = 30; 

        if(previousFix != null) {

           previousTime = previousFix.time; 
        }

        if(previousTime != 0) {

           nSecs = secondsOf(place.time) - secondsOf(previousTime); 
       }

       // Turned into decimal text for Decimal; an interval of 12 becomes "12.0".
       String str = "" + nSecs + ".0"; 

       // Replaced on every call from either thread, so the next interval counts from whichever fix
       // was described last.
       previousFix = new Place(place); 

       long timeInterval = (new Decimal(str)).value; 

       long distance = 0; 

       int speed = -1; 
       long kmh_mc = 0; 

        if(currSpeed == -1) {

                kmh_mc = place.getSpeed(); 
                speed = Decimal.toInt(kmh_mc);

        } else {

                speed = currSpeed;

        }

        // The band is 8 to 20 km/h inclusive: 15 takes this branch, while 7 and 21 take the other.
        if(speed < 21 && speed > 7) {

            sumSpeed = Decimal.add(sumSpeed, Decimal.multiply(kmh_mc, timeInterval));
            sumTime = Decimal.add(sumTime, timeInterval);

            avgSpeed = Decimal.divide(sumSpeed, sumTime);

            setPaint(colorDarkGreen, 3);

            if(slopesLoaded && logEnabled == true) {

                liftRecorder.addRecord(place.sentence.getBytes());
            } 

        } else {

            sumSpeed = Decimal.add(sumSpeed, Decimal.multiply(kmh_mc, timeInterval));
            sumTime = Decimal.add(sumTime, timeInterval);

            avgSpeed = Decimal.divide(sumSpeed, sumTime);

            long secondsPerHour = (new Decimal("3600.0")).value;

            // Distance per second is speed divided by 3600, times the interval: 36 km/h over 10 s
            // gives 0.01 * 10 = 0.1 km added to totalKm.
            distance = Decimal.divide(place.getSpeed(), secondsPerHour);

            long stepDistance = Decimal.multiply(distance, timeInterval);
            totalKm = Decimal.add(totalKm, stepDistance);

            // This thin red paint is what the next newPaint call picks up, e.g. for the line drawn
            // in drawPositionMarkers.
            setPaint(colorRed, 1);

            if(liftsLoaded && logEnabled == true) {
                slopeRecorder.addRecord(place.sentence.getBytes()); 
            } 

        }

         // Keeps one decimal by cutting the text after the first digit past the point: "12.38" has
         // its point at index 2, so substring(0, 4) gives "12.3".
         String avg_s = Decimal.formatFixed(avgSpeed, 2);
             int iFrac = avg_s.indexOf('.'); 
             int iWhole = 2; 
             int indexMax = iFrac + iWhole; 
             avg_s = avg_s.substring(0, indexMax); 

        String msg = "(Km/h)" + place.speedText() + " (Km)" + distanceText() + " (Avg km/h)" + avg_s;
        return msg;   

       } 


       /**
        * The same cut as the average speed uses: a total formatted as "3.47" shows as "3.4".
        */
       private String distanceText(){

        String s = Decimal.formatFixed(totalKm, 2);
        int iFrac = s.indexOf('.'); 
        int iWhole = 2; 
        int indexMax = iFrac + iWhole; 
        s = s.substring(0, indexMax); 
        return s;
       }

  
    /**
     * Sets the paint the next newPaint call uses. drawSegment, drawMarker and describeFix all call
     * it, so the last call wins.
     */
    private synchronized void setPaint(TinyColor c, int w) {

             activeWidth = w; 
             activeColor = c;
       }



    /**
     * Snapshots the color and width together under the lock; the tracer argument is not kept by
     * PaintStyle.
     */
    private synchronized PaintStyle newPaint() {

        return new PaintStyle(this, activeColor, activeWidth);
    }

 
    /**
     * Adds one track line from (x, y) to (xnew, ynew) with id + index as its node id,
     * optionally replacing the line with the same id.
     */
    private void drawSegment(int mode, 
    String lineColor, 
    int index, 
    int x, 
    int y, 
    int xnew, 
    int ynew, 
    String id, 
    boolean deleteprevious, 
    boolean repaint) {

    SVGRaster raster = viewer.mapCanvas.raster; 
    SVGDocument document = raster.getSVGDocument();
    SVGSVGElem svg = (SVGSVGElem) document.root;

    SVGLineElem lineElem = null; 

    SVGNode node = null; 
    // The caller passes the record index, so each segment has its own id, such as
    // "title5".
    id = id + index; 
    String lineId = id; 
    node = SVGNode.getNodeById(svg, new TinyString(lineId.toCharArray()));

    // The old line is removed, its bounds are clipped and the screen is repainted at once. This
    // wipes its pixels before the new line is drawn, so redrawing the same id leaves no trace.
    if(deleteprevious) {
            if((node = SVGNode.getNodeById(svg, new TinyString(lineId.toCharArray()))) != null) {
                // remove from parent's child list
                SVGNode parent = node.parent;
                int idx = parent.children.indexOf(node, 0);
                parent.removeChild(idx);
                TinyRect ndb = node.getDevBounds(raster);
                raster.setDevClip(ndb);
                raster.update();
                raster.sendPixels();
            }
        }

         // Without a node whose id is "accesspoint", the new line is never attached to the
         // document and so never shown. Each new element lands directly after that node, ahead of
         // those added before it.
         lineElem = (SVGLineElem) document.createElement(18);

         // insert right after the accesspoint anchor
         if((node = SVGNode.getNodeById(svg, new TinyString("accesspoint".toCharArray()))) != null) {
            int idx1 = node.parent.children.indexOf(node, 0);
            node.parent.addChild(lineElem, idx1 + 1);
         }

         PaintStyle paintStrokeStyle = null;

         // Modes not listed below keep whatever paint is active, such as the one describeFix last
         // set. In MODE_SLOPES, lineColor picks the paint: "blue", "red", "black" and "navy" map
         // to fixed colors, any other name falls back to red, and all are one unit wide.
         if(mode == MODE_PATH) {

            setPaint(colorGreen, 1); 
         }
         else if(mode == MODE_LIFTS) {

            setPaint(colorDarkGreen, 3); 
          }
          else if(mode == MODE_LIFT_RUN) {

            setPaint(colorMarker, 3); 
          }
          else if(mode == MODE_SLOPES) {

            if(lineColor.equals("blue")) {

                setPaint(colorBlue, 1); 
            }
            else if(lineColor.equals("red")) {

                setPaint(colorRed, 1); 
            }
            else if(lineColor.equals("black")) {

                setPaint(colorBlack, 1); 
            } 
            else if(lineColor.equals("navy")) {

                setPaint(colorGreen, 1); 
            }
            else {

                setPaint(colorRed, 1); 
            }
        }

        paintStrokeStyle = newPaint();

        // Coordinates and widths are shifted left 8 bits into the renderer's fixed-point units: x
        // = 10 becomes 2560.
        lineElem.id = new TinyString(lineId.toCharArray());
        lineElem.x1 = x << 8;
        lineElem.y1 = y << 8;
        lineElem.x2 = xnew << 8;  
        lineElem.y2 = ynew << 8;  

        lineElem.fill = paintStrokeStyle.color;
        lineElem.stroke = paintStrokeStyle.color;
        lineElem.strokeWidth = paintStrokeStyle.width << 8;

        TinyTransform t = lineElem.transform;
        // Rotation is about the map pivot, not the line's own center, so all drawn elements turn
        // together as one map.
        t.setRotate(rotateAngle << 8, rotateCx << 8, rotateCy << 8);

            lineElem.createOutline();
         
            // Clipping to the new bounds limits the repaint to this line; with repaint false the
            // clip is set but the screen waits for a later update.
            TinyRect b = lineElem.getDevBounds(raster);
            raster.setDevClip(b);

        if(repaint) {

            raster.update();
            raster.sendPixels();
        }

    }

      /**
       * Puts a filled square of the type's color centered on (cx, cy), replacing the one with
       * idStr when deleteprevious is set. Waypoints are yellow, paths green, lifts and lift runs
       * dark green and slopes red; other types keep the active paint. Only the paint's color is
       * used, and the stroke is always one unit.
       */
      private void drawMarker(String idStr, 
      int trackType, 
      int cx, 
      int cy, 
      int width, 
      int height, 
      boolean deleteprevious, 
      boolean repaint) {

         SVGRaster raster = viewer.mapCanvas.raster; 
         SVGDocument document = raster.getSVGDocument();
         SVGSVGElem svg = (SVGSVGElem) document.root;

            SVGRectElem rectElem = (SVGRectElem) document.createElement(27); 

              SVGNode n = null; 

            if(deleteprevious) {

                    if((n = SVGNode.getNodeById(svg, new TinyString(idStr.toCharArray()))) != null) {
                        // remove from parent's child list
                        SVGNode parent = n.parent;
                        int idx = parent.children.indexOf(n, 0);
                        parent.removeChild(idx);
                        TinyRect ndb = n.getDevBounds(raster);
                        raster.setDevClip(ndb);
                        raster.update();
                        raster.sendPixels();
                    }

            }

            // find accesspoint anchor
            if((n = SVGNode.getNodeById(svg, new TinyString("accesspoint".toCharArray()))) != null) {

                int idx1 = n.parent.children.indexOf(n, 0);
                n.parent.addChild(rectElem, idx1 + 1);
            }

            PaintStyle paintStrokeStyle = null;

            if(trackType == MODE_LIFTS || trackType == MODE_LIFT_RUN) {

                setPaint(colorDarkGreen, 3); 
            }
            else if(trackType == MODE_SLOPES) {

                setPaint(colorRed, 1); 
            }
            else if(trackType == MODE_PATH) {

                setPaint(colorGreen, 2); 
            }
            else if(trackType == MODE_WAYPOINT) {

                setPaint(colorYellow, 1); 
            }

            int padding = 0; 

            // markerPadding enlarges the marker up to 20: width 6 with padding 10 gives 16, while
            // padding 16 gives 22, which is cut to 20. The cap checks width only and sets both
            // sides.
            if((padding = viewer.mapCanvas.markerPadding) > 0) {
                
                 width += padding;
                 height += padding;

                  if(width > 20) {
                     
                     width = 20;
                     height = 20;
                 }
            }

            paintStrokeStyle = newPaint();

           rectElem.id = new TinyString(idStr.toCharArray());
           // Both corner coordinates subtract half the width, so a 6 wide marker at (50, 40)
           // starts at (47, 37).
           rectElem.x = (cx - (width / 2)) << 8;
           rectElem.y = (cy - (width / 2)) << 8;

           rectElem.width = width << 8;  
            rectElem.height = height << 8;  

            rectElem.fill = paintStrokeStyle.color;
            rectElem.stroke = paintStrokeStyle.color;
            rectElem.strokeWidth = 1 << 8;

           TinyTransform t = rectElem.transform;
          t.setRotate(rotateAngle << 8, rotateCx << 8, rotateCy << 8);

             rectElem.createOutline();
              
              TinyRect b = rectElem.getDevBounds(raster);
              raster.setDevClip(b);

            if(repaint) {

                raster.update();
                raster.sendPixels();
            }

    }

    /**
     * Clones the node whose id is idStr as an image element and places the clone at (cx, cy) with
     * id idStr + "copy", then returns true. Returns false and draws nothing when no node has that
     * id.
     */
    private boolean copyIconWithAnchor(
      String idStr, 
      int cx, 
      int cy, 
      boolean deleteprevious, 
      boolean repaint) {

         SVGRaster raster = viewer.mapCanvas.raster; 
         SVGDocument document = raster.getSVGDocument();
         SVGSVGElem svg = (SVGSVGElem) document.root;

              SVGNode n = null; 

            SVGImageElem imageElem = null; 

            if((n = SVGNode.getNodeById(svg, new TinyString(idStr.toCharArray()))) != null) {
                // The clone is inserted after "accesspoint" before the old copy is removed. Its id
                // is set only afterwards, so the lookup for the old copy cannot match the clone
                // just added.
                imageElem = (SVGImageElem) n.copyNode();

                    // find accesspoint anchor
                    if((n = SVGNode.getNodeById(svg, new TinyString("accesspoint".toCharArray()))) != null) {

                        int idx1 = n.parent.children.indexOf(n, 0);
                        n.parent.addChild(imageElem, idx1 + 1);
                    }

                    String copyStr = idStr + "copy";

                    if(deleteprevious) {

                        if((n = SVGNode.getNodeById(svg, new TinyString(copyStr.toCharArray()))) != null) {
                        // remove from parent's child list
                            SVGNode parent = n.parent;
                            int idx = parent.children.indexOf(n, 0);
                            parent.removeChild(idx);
                            TinyRect ndb = n.getDevBounds(raster);
                            raster.setDevClip(ndb);
                            raster.update();
                            raster.sendPixels();
                        }

                    } 

                        imageElem.id = new TinyString(copyStr.toCharArray());
                        imageElem.x = cx << 8;
                        imageElem.y = cy << 8;

                        TinyTransform t = imageElem.transform;
                        t.setRotate(rotateAngle << 8, rotateCx << 8, rotateCy << 8);

                        imageElem.createOutline();
              
                        TinyRect b = imageElem.getDevBounds(raster);
                        raster.setDevClip(b);

                        if(repaint) {

                                raster.update();
                                raster.sendPixels();
                            }

                return true; 
            }

            return false; 
    }



     /**
      * Follows the same steps as copyIconWithAnchor. It clones the node with id idStr, inserts the
      * clone after "accesspoint" and replaces any earlier idStr + "copy". It returns whether the
      * source node was found.
      */
     private boolean copyIconAtPosition(
      String idStr, 
      int cx, 
      int cy, 
      boolean deleteprevious, 
      boolean repaint) {

         SVGRaster raster = viewer.mapCanvas.raster; 
         SVGDocument document = raster.getSVGDocument();
         SVGSVGElem svg = (SVGSVGElem) document.root;

              SVGNode n = null; 

            SVGImageElem imageElem = null; 

            if((n = SVGNode.getNodeById(svg, new TinyString(idStr.toCharArray()))) != null) {
                imageElem = (SVGImageElem) n.copyNode();

                    // find accesspoint anchor
                    if((n = SVGNode.getNodeById(svg, new TinyString("accesspoint".toCharArray()))) != null) {

                        int idx1 = n.parent.children.indexOf(n, 0);
                        n.parent.addChild(imageElem, idx1 + 1);
                    }

                    String copyStr = idStr + "copy";

                    if(deleteprevious) {

                        if((n = SVGNode.getNodeById(svg, new TinyString(copyStr.toCharArray()))) != null) {
                        // remove from parent's child list
                            SVGNode parent = n.parent;
                            int idx = parent.children.indexOf(n, 0);
                            parent.removeChild(idx);
                            TinyRect ndb = n.getDevBounds(raster);
                            raster.setDevClip(ndb);
                            raster.update();
                            raster.sendPixels();
                        }

                    } 

                        imageElem.id = new TinyString(copyStr.toCharArray());
                        imageElem.x = cx << 8;
                        imageElem.y = cy << 8;

                        TinyTransform t = imageElem.transform;
                        t.setRotate(rotateAngle << 8, rotateCx << 8, rotateCy << 8);

                        imageElem.createOutline();
              
                        TinyRect b = imageElem.getDevBounds(raster);
                        raster.setDevClip(b);

                        if(repaint) {

                                raster.update();
                                raster.sendPixels();
                            }

                return true; 
            }

            return false; 
    }


     /**
      * Adds a text element showing title at (cx, cy) in color c, right after the node with id
      * anchorId and with id idStr. An older element with idStr is replaced when deleteprevious is
      * set. A rotation of 0 leaves the transform as created; any other value turns the text about
      * the map pivot. The screen is always repainted.
      */
     private void drawLabel(String anchorId, 
      String idStr, 
      String title, 
      int cx, 
      int cy, 
      TinyColor c, 
      boolean deleteprevious, 
      int rotation) {

         SVGRaster raster = viewer.mapCanvas.raster; 
         SVGDocument document = raster.getSVGDocument();
         SVGSVGElem svg = (SVGSVGElem) document.root;

         SVGNode n = null; 

        if(deleteprevious) {

            if((n = SVGNode.getNodeById(svg, new TinyString(idStr.toCharArray()))) != null) {
                // remove from parent's child list
                SVGNode parent = n.parent;
                int idx = parent.children.indexOf(n, 0);
                parent.removeChild(idx);
                TinyRect ndb = n.getDevBounds(raster);
                raster.setDevClip(ndb);
                raster.update();
                raster.sendPixels();
            }
        }

         SVGTextElem tag1Element = (SVGTextElem) document.createElement(32); 

       // insert right after the anchor element
       if((n = SVGNode.getNodeById(svg, new TinyString(anchorId.toCharArray()))) != null) {
        int idx = n.parent.children.indexOf(n, 0);
        n.parent.addChild(tag1Element, idx + 1);
        }

            tag1Element.id = new TinyString(idStr.toCharArray());
            tag1Element.str = new TinyString(title.toCharArray());
            tag1Element.x = cx << 8;
            tag1Element.y = cy << 8;

            tag1Element.fill = c;
            tag1Element.stroke = c;
            tag1Element.strokeWidth = 1 << 8;

            if(rotation != 0) {

                TinyTransform t = tag1Element.transform;
                t.setRotate(rotation << 8, rotateCx << 8, rotateCy << 8);
            }

            tag1Element.createOutline();
            TinyRect b = tag1Element.getDevBounds(raster);
            raster.setDevClip(b);

            raster.update();
            raster.sendPixels();
       }



      /**
       * Redraws the current-position marks, then a red dot "RedDot" centered on (cx, cy). The
       * first mark is a 5 by 5 square with id "lastPosGps" when index is the last of length, or
       * else a line with that id from (cx, cy) back to (oldCx, oldCy). The old "Info", "RedDot"
       * and "ImgMan" nodes are always removed, but the old "lastPosGps" only with deleteprevious,
       * so each traced step's line stays. Removals only set the clip; the screen updates once at
       * the end when repaint is set.
       */
      private void drawPositionMarkers(
      int index, 
      int length, 
      int cx, 
      int cy, 
      int oldCx, 
      int oldCy, 
      boolean deleteprevious, 
      boolean repaint) {

         SVGRaster raster = viewer.mapCanvas.raster; 
         SVGDocument document = raster.getSVGDocument();
         SVGSVGElem svg = (SVGSVGElem) document.root;

          SVGNode n = null; 

       if(deleteprevious) {

           if((n = SVGNode.getNodeById(svg, new TinyString("lastPosGps".toCharArray()))) != null) {
           // remove from parent's child list
            SVGNode parent = n.parent;
            int idx = parent.children.indexOf(n, 0);
            parent.removeChild(idx);
            TinyRect ndb = n.getDevBounds(raster);
            raster.setDevClip(ndb);
            }
        }

       if((n = SVGNode.getNodeById(svg, new TinyString("Info".toCharArray()))) != null) {
           // remove from parent's child list
            SVGNode parent = n.parent;
            int idx = parent.children.indexOf(n, 0);
            parent.removeChild(idx);
            TinyRect ndb = n.getDevBounds(raster);
            raster.setDevClip(ndb);
       }

       if((n = SVGNode.getNodeById(svg, new TinyString("RedDot".toCharArray()))) != null) {
           // remove from parent's child list
            SVGNode parent = n.parent;
            int idx = parent.children.indexOf(n, 0);
            parent.removeChild(idx);
            TinyRect ndb = n.getDevBounds(raster);
            raster.setDevClip(ndb);
       }

       if((n = SVGNode.getNodeById(svg, new TinyString("ImgMan".toCharArray()))) != null) {
           // remove from parent's child list
            SVGNode parent = n.parent;
            int idx = parent.children.indexOf(n, 0);
            parent.removeChild(idx);
            TinyRect ndb = n.getDevBounds(raster);
            raster.setDevClip(ndb);
       }

       n = SVGNode.getNodeById(svg, new TinyString("lastPosGps".toCharArray()));

            SVGRectElem rectElem = null; 
            SVGLineElem lineElem = null;
            SVGRectElem rectElem2 = null; 
            int minWidth = 1;
            int minHeight = 1;

        // The last index gets a 5 by 5 square whose corner, not center, sits at (cx, cy).
        // pollLatestRecord always passes index 0 of length 1, so it draws only squares.
        if(index == (length - 1)) {

            minWidth = 5;
            minHeight = 5;
            rectElem = (SVGRectElem) document.createElement(27);
        }
        else {

            lineElem = (SVGLineElem) document.createElement(18);
        }

                rectElem2 = (SVGRectElem) document.createElement(27);

            // insert the marker and the red dot right after the accesspoint anchor
            if((n = SVGNode.getNodeById(svg, new TinyString("accesspoint".toCharArray()))) != null) {

                SVGNode parent = n.parent;
                int idx1 = parent.children.indexOf(n, 0);

                if(index == (length - 1)) {
                    parent.addChild(rectElem, idx1 + 1);
                } else {
                    parent.addChild(lineElem, idx1 + 1);
                }

                // idx1 + 2 puts the dot right after the mark just inserted at idx1 + 1.
                parent.addChild(rectElem2, idx1 + 2);
            }

                  // Taken before the branch but used only by the line; the square and the dot are
                  // always red.
                  PaintStyle paintStrokeStyle = newPaint(); 

                  if(index == (length - 1)) {

                        rectElem.id = new TinyString("lastPosGps".toCharArray());
                        rectElem.x = cx << 8;
                        rectElem.y = cy << 8;

                        rectElem.width = minWidth << 8;  
                        rectElem.height = minHeight << 8;  

                        rectElem.fill = colorRed;
                        rectElem.stroke = colorRed;
                        rectElem.strokeWidth = 1 << 8;

                        TinyTransform t = rectElem.transform;
                        t.setRotate(rotateAngle << 8, rotateCx << 8, rotateCy << 8);

            rectElem.createOutline();
              
              TinyRect b = rectElem.getDevBounds(raster);
              raster.setDevClip(b);

         } else {

                lineElem.id = new TinyString("lastPosGps".toCharArray());
                lineElem.x1 = (cx << 8);
                lineElem.y1 = (cy << 8);
                lineElem.x2 = oldCx << 8;
                lineElem.y2 = oldCy << 8;

                lineElem.fill = paintStrokeStyle.color;
                lineElem.stroke = paintStrokeStyle.color;
                lineElem.strokeWidth = paintStrokeStyle.width << 8;

                TinyTransform t = lineElem.transform;
                t.setRotate(rotateAngle << 8, rotateCx << 8, rotateCy << 8);

            lineElem.createOutline();
              
              TinyRect b = lineElem.getDevBounds(raster);
              raster.setDevClip(b);
         }

            int dotWidth = 6; 
            int dotHeight = 6; 
            int padding = 0; 

            // Padding grows the dot from 6 as in drawMarker: padding 4 gives 10, and padding 20
            // gives 26, which is cut to 20.
            if((padding = viewer.mapCanvas.markerPadding) > 0) {

                dotWidth = 6 + padding;
                dotHeight = 6 + padding;

                if(dotWidth > 20) {

                    dotWidth = 20;
                    dotHeight = 20;
                }
            }

            rectElem2.id = new TinyString("RedDot".toCharArray());
            // Centered using half the width on both axes; width and height are always equal here.
            rectElem2.x = (cx - (dotWidth / 2)) << 8;
            rectElem2.y = (cy - (dotWidth / 2)) << 8;
            rectElem2.width = dotWidth << 8;  
            rectElem2.height = dotHeight << 8;  

            rectElem2.fill = colorRed;
            rectElem2.stroke = colorRed;
            rectElem2.strokeWidth = 1 << 8;

            TinyTransform t2 = rectElem2.transform;
            t2.setRotate(rotateAngle << 8, rotateCx << 8, rotateCy << 8);

            rectElem2.createOutline();

            TinyRect b2 = rectElem2.getDevBounds(raster);
            raster.setDevClip(b2);

            if(repaint) {

                raster.update();
                raster.sendPixels();
            }

    }

      /**
       * Clears the canvas and draws a whole track at once. Each sentence is parsed, placed
       * relative to firstFix and joined to the previous fix by a segment whose id is title +
       * index. A marker goes at the iconImg position if one is given, otherwise at the middle
       * entry. Lift runs get a number label at the end, and lifts get an icon copy after the
       * middle. Null or unparsable entries are skipped and do not move lastFix.
       */
      private void drawSequence(Vector vector, int mode, 
          String color, 
          int step, 
          int startIndex, 
          int lastIndex, 
          String title, 
          String iconImg) {

           viewer.mapCanvas.clear();

        int median = 0; 

        // Slopes are always read record by record, whatever step loadTrack passed.
        if(mode == MODE_SLOPES) {

            step = 1; 
        } 

        Vector docs = null;  

       if(vector == null) {
          // startIndex is the first record id and lastIndex the last.
          docs = readRecordRange(step, startIndex, lastIndex); 
        } else {

            docs = vector; 

        }

        Place currentPlace; 
        int size = 0; 

       if(docs != null) {
            size = docs.size(); 
            // median indexes the middle of what was read, counting the reference sentence at 0
            // when reading from the store: 11 entries give 5.
            median = size / 2; 
        
        } else {

            System.out.println("Data not available");
            return; 
        }

        String typeLabel = "  |  Type: "; 

        // Records how many entries were drawn, so drawTrace, if started later, draws again only
        // once it reads more entries than this.
        sequenceSize = size; 

        String nmea_file_line = null; 

        for (int i = 0; i < size; i++) {

            if((nmea_file_line = (String) docs.elementAt(i)) != null) {

                currentPlace = NmeaParser.parseSentence(nmea_file_line);

                 if(currentPlace != null) {

                    // Index 0 seeds both the map origin and the previous fix.
                    if(i == 0) { firstFix = currentPlace; lastFix = firstFix; }

                    Offset offset = null;
                    offset = computeOffset(currentPlace.longitude, currentPlace.latitude);

                    Offset oldOffset = null;
                    oldOffset = computeOffset(lastFix.longitude, lastFix.latitude);

                    String msg = ""; 
                    msg = msg + title + typeLabel + color; 

                    // Segments start at index 2, so nothing joins index 0 to index 1, which from
                    // the store means the reference sentence and the first record. Five entries
                    // draw the segments 1 to 2, 2 to 3 and 3 to 4.
                    int begin  = 2; 

                    if(!(msg.equals("null"))) {

                        viewer.mapCanvas.setInfoText(msg);
                    }

                        if(i >= begin) {

                            drawSegment(mode, color, i, offset.x, offset.y, oldOffset.x, oldOffset.y, title, true, true);
                        }

                // A given iconImg is parsed and drawn as the "startLift" marker on every entry,
                // each time replacing the previous one, so one marker remains; the median marker
                // is then never drawn.
                if(iconImg != null) {

                    Place iPlace = NmeaParser.parseSentence(iconImg);

                    if(iPlace != null) {

                        Offset iOffset = computeOffset(iPlace.longitude, iPlace.latitude);

                        drawMarker("startLift", MODE_SLOPES, iOffset.x, iOffset.y, 6, 6, true, true);
                    }
                }
                else if(i == median) {

                    drawMarker("markerPos", MODE_SLOPES, offset.x, offset.y, 5, 5, true, true);
                }


                // On the last entry of a lift run, the label shows one more than
                // LiftLogScreen.getLiftCount(), e.g. 4 gives "5". It sits at the previous entry's
                // position, after the "markerPos" node, with id title + "str".
                if(mode == MODE_LIFT_RUN && i == size - 1) {

                    int liftCount = LiftLogScreen.getLiftCount();
                    String previousTitle = title;
                    title = "" + (liftCount + 1);
                    drawLabel("markerPos", previousTitle + "str", title, oldOffset.x, oldOffset.y, colorBlack, true, rotateAngle);                    

                }

                    // In MODE_LIFTS the icon named by color is copied one pixel off the record after
                    // the median.
                    if(mode == MODE_LIFTS && i == median + 1) {

                        // The copy is repainted at once and replaces any earlier copy of the same
                        // icon.
                        copyIconWithAnchor(color, offset.x + 1, offset.y + 1, true, true); 

                    }

                lastFix = currentPlace; 

             }

            }

        }

    }


    /**
     * Works like drawLabel, but the text goes right after the "RedDot" node and anchorId also
     * serves as its id. A later call with the same anchorId and deleteprevious replaces it.
     */
    private void drawRedDotLabel(String anchorId, String title, 
      int cx, 
      int cy, 
      TinyColor c, 
      boolean deleteprevious, 
      int rotation) {

         SVGRaster raster = viewer.mapCanvas.raster; 
         SVGDocument document = raster.getSVGDocument();
         SVGSVGElem svg = (SVGSVGElem) document.root;

         SVGNode n = null; 

        if(deleteprevious) {

            if((n = SVGNode.getNodeById(svg, new TinyString(anchorId.toCharArray()))) != null) {
                // remove from parent's child list
                SVGNode parent = n.parent;
                int idx = parent.children.indexOf(n, 0);
                parent.removeChild(idx);
                TinyRect ndb = n.getDevBounds(raster);
                raster.setDevClip(ndb);
                raster.update();
                raster.sendPixels();
            }
        }

         SVGTextElem tag1Element = (SVGTextElem) document.createElement(32); 

       // insert right after the red dot
       if((n = SVGNode.getNodeById(svg, new TinyString("RedDot".toCharArray()))) != null) {
        int idx = n.parent.children.indexOf(n, 0);
        n.parent.addChild(tag1Element, idx + 1);
        }

            tag1Element.id = new TinyString(anchorId.toCharArray());
            tag1Element.str = new TinyString(title.toCharArray());
            tag1Element.x = cx << 8;
            tag1Element.y = cy << 8;

            tag1Element.fill = c;
            tag1Element.stroke = c;
            tag1Element.strokeWidth = 1 << 8;

            if(rotation != 0) {

                TinyTransform t = tag1Element.transform;
                t.setRotate(rotation << 8, rotateCx << 8, rotateCy << 8);
            }

            tag1Element.createOutline();
            TinyRect b = tag1Element.getDevBounds(raster);
            raster.setDevClip(b);

            raster.update();
            raster.sendPixels();
    }

    /**
     * Draws the whole store when it has grown since the last pass. Each visited fix updates the
     * totals and status text, adds a position mark and pans the map by how far the fix moved. The
     * loop advances by indexStep + 1, so drawTrace(5) visits 0, 6, 12 and drawTrace(1) visits 0,
     * 2, 4. When the store has not grown it returns without stopping; after a full pass it calls
     * stopRunning.
     */
    private void drawTrace(int indexStep) {

        Vector docs = readAllRecords(); 
        int size = 0; 

        int recordStep = indexStep; 

       // -9999 marks that no position has been seen yet, so the first fix only sets the base and
       // does not pan.
       int baseX = -9999; 
       int baseY = -9999; 

       if(docs != null) {
            size = docs.size(); 
            
            // Only growth triggers drawing; size includes the reference sentence readAllRecords
            // adds, so 40 stored records give 41.
            if(size > sequenceSize) {

                sequenceSize = size; 
                
            } else {

                System.out.println("no seed for sequence loading"); 
                return;

            }
        
        } else {

            return; 
        }

        int threshold = 21;
        int liftCount = 0; 
        int slopeCount = 0; 

        String nmea_file_line = "null";

        Place currentPlace;

        for (int i = 0; i < size; i += recordStep, i++) {

            nmea_file_line = (String) docs.elementAt(i); 

        if(nmea_file_line != null) {

            try {

                currentPlace = NmeaParser.parseSentence(nmea_file_line);
            } catch(Exception e) {

                System.out.println("error in parsing entry");
                currentPlace = null;
            }

            if(currentPlace != null) {

                // Index 0 is the reference sentence from readAllRecords, so it becomes the map
                // origin.
                if(i == 0) { firstFix = currentPlace; lastFix = firstFix; }

                Offset offset = null;
                offset = computeOffset(currentPlace.longitude, currentPlace.latitude);

                Offset oldOffset = null;
                oldOffset = computeOffset(lastFix.longitude, lastFix.latitude);

                int tempKmh = 0; 
                int tempKmhSum = 0;

                    // average speed over the next six records
                    if(i < (size - 6)) {
                    
                        // Speeds of entries i + 1 to i + 6 are averaged by integer division. An
                        // entry that fails to parse adds nothing but still counts toward the 6:
                        // speeds 10, 12, 14, 10, 12 and 14 give 72 / 6 = 12.
                        for(int k = i + 1; k <= (i + 6); k++) {

                            String line = null; 

                            line = (String) docs.elementAt(k); 
                            
                            try {

                                Place kthPlace = NmeaParser.parseSentence(line); 
                                long kmh_mc = kthPlace.getSpeed();
                                tempKmh = Decimal.toInt(kmh_mc);
                                tempKmhSum += tempKmh;
                            }
                            catch(Exception e) {
                            }

                        }

                        tempKmh = (tempKmhSum / 6); 

                    } else {

                        // Within the last six entries -1 is passed on, which makes describeFix
                        // read the speed from the fix itself.
                        tempKmh = -1; 
                    }

                        int kmh = tempKmh; 
                        String msg = ""; 

                        // Both branches describe and log the fix alike; only the two counts
                        // differ, one for 8 to 20 km/h and one for all other speeds.
                        if(kmh < threshold && kmh > 7) { 

                            msg = describeFix(currentPlace, kmh, true); 

                            liftCount += 1; 

                        } else {

                            msg = describeFix(currentPlace, kmh, true); 

                            slopeCount += 1; 
                        }

                        String msg1 = (new Integer(liftCount)).toString(); 
                        String msg2 = msg1 + ":s" + (new Integer(slopeCount)).toString();

                            // The status line leads with the averaged speed and the two counts,
                            // e.g. "12 l:3:s5 " followed by describeFix's text.
                            msg = ("" + kmh) + " l:" + msg2 + " " + msg;

                    if(!(msg.equals("null"))) {

                            viewer.mapCanvas.setInfoText(msg);
                    }

                    int tempBaseX = offset.x; 
                    int tempBaseY = offset.y; 

                int diffX = (tempBaseX - oldOffset.x);

                // A step whose horizontal jump is 30 units or more is not drawn, though lastFix
                // still moves to it.
                if(Math.abs(diffX) < 30) {

                    drawPositionMarkers(
                    i, 
                    size, 
                    tempBaseX, 
                    tempBaseY, 
                    oldOffset.x, 
                    oldOffset.y, 
                    false, 
                    true);
                }

                lastFix = currentPlace; 

                // follow the position on the map
                if(tempBaseX != baseX || tempBaseY != baseY) {

                    // The pan gets the y change with its sign reversed first, then the x change:
                    // moving from (100, 80) to (104, 75) pans by (5, 4).
                    int dx = tempBaseX - baseX;
                    int dy = baseY - tempBaseY;

                    if(baseX != -9999) {

                        viewer.mapCanvas.pan(dy, dx);
                    }

                    baseX = tempBaseX; 
                    baseY = tempBaseY;
                }

        }

        }

        }

                // Reached only after a full pass; it clears running and shows the alert, so run
                // stops after its next sleep.
                stopRunning(true, "finished tracing Path");

    }



    /**
     * Draws the newest record once. A sentence equal to the last one handled is ignored, and
     * lastText is updated even when parsing fails, so a bad sentence is not retried. The first
     * parsed fix becomes the origin. The totals are updated without logging, and the position
     * square and dot replace the previous ones.
     */
    private void pollLatestRecord() {

            String nmea_file_line = null;

                nmea_file_line = readLastRecord(); 
                        if(nmea_file_line != null && !(nmea_file_line.equals(lastText))) {

                            Place currentPlace;

                               currentPlace = NmeaParser.parseSentence(nmea_file_line);

                               if(currentPlace != null) {

                                    if(firstFix == null) { firstFix = currentPlace; lastFix = currentPlace; }

                                        Offset offset = null;
                                        offset = computeOffset(currentPlace.longitude, currentPlace.latitude);

                                        Offset oldOffset = null;
                                        oldOffset = computeOffset(lastFix.longitude, lastFix.latitude);

                                        int kmh = -1;
                                        describeFix(currentPlace, kmh, false);

                                        drawPositionMarkers(
                                        0, 
                                        1, 
                                        offset.x, 
                                        offset.y, 
                                        oldOffset.x, 
                                        oldOffset.y, 
                                        true, 
                                        true);

                                        lastFix = currentPlace; 
                               }

                 lastText = nmea_file_line; 
                 }
    }

    /**
     * Returns the newest record as text, or null when there is no enumeration or reading fails;
     * every record is read on each call to reach the last one.
     */
    private String readLastRecord() {

        Vector documents = new Vector();
        if (recordEnumeration != null) {

            try {

                // the records in the order they were written
                Enumeration records = RecordStoreManager.recordsInOrder(recordStore);

                //get all the records from the record store
                while (records.hasMoreElements()) {
                    byte[] record = (byte[]) records.nextElement();
                    documents.addElement(new String(record));
                }

                // An empty store makes this elementAt(-1), which throws, so the caller gets null.
                String doc = (String) documents.elementAt(documents.size()-1); 

                return doc; 

            } catch (Exception error) {

                return null;
            }
        }

        return null;
    }

    /**
     * Returns the reference sentence followed by every record in write order. Returns null when
     * there is no enumeration or any read fails.
     */
    private Vector readAllRecords() {

        Vector documents = new Vector();
        if (recordEnumeration != null) {

            try {

                // the records in the order they were written
                Enumeration records = RecordStoreManager.recordsInOrder(recordStore);

                // Placed first so drawTrace takes it as firstFix and thus as the map origin.
                documents.addElement(new String(referenceGpsSentence));

                //get all the records from the record store
                while (records.hasMoreElements()) {
                    byte[] record = (byte[]) records.nextElement();
                    documents.addElement(new String(record));
                }

            } catch (Exception error) {

                return null;
            }
        } else {

            return null;
        }

        return documents;

    }

    /**
     * Reads the records from firstId to lastId; a sampleStep of -1 fetches only the
     * first, last and middle records.
     */
    private Vector readRecordRange(int sampleStep, int firstId, int lastId) {

       Vector documents = new Vector();

        try {

            // With a store the result always starts with the reference sentence, unless the
            // getNumRecords call in the try below throws.
            if(recordStore == null) {

                return null;
            }

            // A one-byte placeholder so that the loop condition doc != null holds on entry.
            byte[] doc = new byte[1];

                try {
                    if(lastId == -1) {

                        // -1 asks for everything up to getNumRecords() - 1: with 20 records,
                        // lastId becomes 19.
                        lastId = recordStore.getNumRecords() - 1; 
                    }

                    documents.addElement(new String(referenceGpsSentence));

                } catch(Exception e) {System.out.println("Error in reading reference gps data || off_e"); }

            // Ids advance by sampleStep from firstId: firstId 1, lastId 10 and step 2 read 1, 3,
            // 5, 7 and 9. Records of one byte or less are not added. An empty record, for which
            // getRecord returns null, ends the loop.
            if(sampleStep != -1) {

                int n = firstId;
                int countError = 0;
                 // Stops at an id whose getRecord returns null, or once past lastId.
                 while(doc != null && n <= lastId) {

                  try {

                    doc = recordStore.getRecord(n);
                    n += sampleStep; 

                    //add records to elements of a vector
                    if ((doc != null) && (doc.length > 1)) {
                        documents.addElement(new String(doc));
                    }
                }catch (Exception e){

                        System.out.println("Data format error");
                        countError++; 
                        // an id that throws is counted as an error and skipped
                        n += sampleStep; 

                        // On the 11th failing id the entries collected so far are returned.
                        if(countError > 10) { return documents; }
                    }
                    
                }

                return documents;
            }

                    try {

                        // The first record is added twice, then the last and then the middle,
                        // giving reference, first, first, last, middle. With firstId 4 and lastId
                        // 10 the middle id is 4 + 6 / 2 = 7. A failing read skips the reads after
                        // it.
                        doc = recordStore.getRecord(firstId);
                        if((doc != null) && (doc.length > 1)) { 
                            documents.addElement(new String(doc));
                            documents.addElement(new String(doc)); 
                       } 

                       doc = recordStore.getRecord(lastId);
                       if((doc != null) && (doc.length > 1)) {
                           documents.addElement(new String(doc)); 
                       }

                       int index = firstId + (lastId - firstId) / 2; 

                       doc = recordStore.getRecord(index);
                       if((doc != null) && (doc.length > 1)) {
                           documents.addElement(new String(doc)); 
                       }

                   }catch (Exception e){

                            System.out.println("Data format error");
                    }

            return documents; 

        }catch (Exception e){

            System.out.println("Error in opening RS: ");

            return null;
        }
    }

    /**
     * Maps a Decimal-form position to canvas units relative to firstFix. The longitude difference
     * times longitudeScale is subtracted from rotateCy to give y, and the latitude difference
     * times latitudeScale is added to rotateCx to give x. firstFix itself lands on the pivot.
     * Returns null until firstFix is set.
     */
    private Offset computeOffset(long lon, long lat) {

        Place orig = firstFix;
        if(orig == null)
            return null;

        long baseX = orig.longitude;
        long baseY = orig.latitude;

       long xt = Decimal.subtract(lon, baseX);

       // The integer calibration scale goes through its decimal text to reach Decimal
       // form.
       String cp3 = new Integer(longitudeScale).toString(); 
       long scale3 = (new Decimal(cp3)).value; 

       long x = Decimal.multiply(xt, scale3);

       // With longitudeScale 20000, a longitude 0.001 above the origin gives 20, so y = rotateCy -
       // 20.
       int x_dx = Decimal.toInt(x);

        // the longitude difference drives the vertical map axis
        int y_value = (rotateCy - x_dx);

        long yt = Decimal.subtract(lat, baseY); 

        String cp4 = new Integer(latitudeScale).toString(); 
        long scale4 = (new Decimal(cp4)).value; 

        long y = Decimal.multiply(yt, scale4); 

        int y_dx = Decimal.toInt(y); 

        // the latitude difference drives the horizontal map axis
        int x_value = (y_dx + rotateCx);

        return new Offset(x_value, y_value);
    }

    /**
     * A canvas position in whole units, as computeOffset returns it.
     */
    private static final class Offset {
        public int x, y;

        Offset(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

     /**
      * Background loop that, once a second, describes firstFix again when its own speed is outside
      * 8 to 20 km/h, adding time to the shared totals without logging.
      */
     private class SyncTask implements Runnable {

        public Thread thread = null; 
        public boolean running = false; 
        
        /**
         * Upper bound of the speed band, the same 21 that describeFix and drawTrace use.
         */
        private int threshold = 21;

       SyncTask() {}

       public final void start() {

               running = true; 

              thread = new Thread(this);
              // Runs at the highest thread priority; stopRunning clears running, which ends the
              // loop after the current sleep.
              thread.setPriority(Thread.MAX_PRIORITY); 
              thread.start(); 
       }

       public final void run() {

            while(running) {

                 try {

                int speed = 0; 
                Place place = null; 
                long kmh_mc = 0;

                if((place = firstFix) != null) {

                       kmh_mc = place.getSpeed();
                       speed = Decimal.toInt(kmh_mc);

                       // Speeds inside the band are not described: 5 or 30 km/h calls describeFix,
                       // while 15 does not.
                       if(speed >= threshold || speed <= 7) {

                            describeFix(place, speed, false);
                        }
                    }

                Thread.sleep(1000);

                  }catch(Exception e) {

                    System.out.println("error in Km Thread sync");
                  }
            }
       }
     }
}
