/*
 * Runs a map-viewer MIDlet on an SVG canvas. The constructor loads calibration, builds the canvas,
 * creates every menu Command and attaches many of them to the canvas, builds the Help and About
 * forms, and works out userValid from a record store, a login count and the calendar. startApp
 * then calls initMapView (font, logo animation, default map, intro zoom, GpsTracer), creates the
 * DataLoader and SessionForm, and sets ready. commandAction dispatches on the identity of the
 * Command, ignoring input until ready is set and while busy is set. The handlers share mapCanvas,
 * gpsTracer, the lazily created DeviceScanner in gpsConfig, userValid and frameIndex.
 */
package dsls;

import com.tinyline.svg.SVG;
import com.tinyline.svg.SVGDocument;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.AccessLogger;
import unnamed.AppContext;
import unnamed.CalibrationForm;
import unnamed.CalibrationStore;
import unnamed.DataLoader;
import unnamed.Dpdl;
import unnamed.SkiingDay;
import unnamed.DeviceScanner;
import unnamed.GpsPathList;
import unnamed.GpsTracer;
import unnamed.LiftLogScreen;
import unnamed.MenuScreen;
import unnamed.MsgInboxList;
import unnamed.MsgOutboxForm;
import unnamed.ScreenController;
import unnamed.SearchForm;
import unnamed.SessionForm;
import unnamed.SmilEventHandler;
import unnamed.TrackPlotter;
import unnamed.SvgViewer;
import unnamed.WaypointForm;

/**
 *
 * This class handles the MIDlet operations for DSLS system 
 *
 */


public class Viewer extends MIDlet implements CommandListener {
   
    /**
     * When false, initMapView runs 12 extra zoomWithStep(0, 1000) calls after the default map
     * loads; nothing in this class sets it to true.
     */
    private static boolean skipIntro = false;
    private static String version = "1.8";
    private Display display;
    /**
     * The single SvgViewer that map commands, loadMap, drawFrame and both Back commands make
     * current; this MIDlet is its command listener.
     */
    public SvgViewer mapCanvas;
    /**
     * Created as the last step of initMapView, so it stays null if that method throws earlier;
     * every handler that uses it checks for null first.
     */
    public GpsTracer gpsTracer = null;
    /**
     * Created in startApp after initMapView; showDslsItem reads its loaded flag to decide whether
     * item data is fetched.
     */
    public DataLoader dslsItems = null;
    //
    // MAIN MENU
    //
    // if you add a MainMenu entry: Set Cmd up and add it to relative Canvas. Then Set a response action in commandAction
    public Command linkCommand;
    public Command moveCommand;
    public Command zoomCommand;
    public Command resetMapCommand;
    public Command refreshMapCommand;
    public Command nextFrameCommand;
    public Command prevFrameCommand;
    public Command fullScreenOnCommand;
    public Command fullScreenOffCommand;
    public Command newSkiingDayCommand;
    public Command replayGpsCommand;
    public Command dataStoreCommand;
    public Command startStopGpsCommand;
    public Command startServerCommand;
    public Command infoBrowserCommand;
    public Command helpCommand;
    public Command infoSoftwareCommand;
    public Command standbyCommand;
    public Command exitCommand;
    // AdvancedMenu: Backup system...
    public Command backupClientLargeCommand;
    public Command backupServerLargeCommand;
    public Command backupClientSmallCommand;
    public Command backupServerSmallCommand;
    public Command dpdlConsoleCommand;
    public Command startObexServerCommand;
    // locationMenu
    public Command configureGpsCommand;
    public Command addWaypointCommand;
    public Command editWaypointCommand;
    // Avalange detector-
    public Command startAvalangeCommand;
    public Command avalangeDetectorCommand;
    // Commands Controller 
    public Command searchCommand;
    public Command liftsCommand;
    public Command slopesCommand;
    public Command liftsSlopesCommand;
    public Command skiToursCommand;
    public Command googleGatewayCommand;
    // SmsMenu
    public Command sendSmsCommand;
    public Command readSmsCommand;
    public Command showLiftsTakenCommand;
    public Command showRegionCommand;
    // nav menu
    public Command calibrateMapCommand;
    private SessionForm mainScreen=null;
    /**
     * Set only by markReady at the end of startApp; until then commandAction discards every
     * command.
     */
    public boolean ready = false;
    /**
     * While true, commandAction discards every command; this class only reads it.
     */
    public boolean busy = false;
    public Form helpForm;
    public Form aboutForm;
    public Command backHelpCommand;
    public Command backAboutCommand;
    public SkiingDay skiingDay = null;
    public LiftLogScreen pathScreen = null;
    public Dpdl serviceRunner = null;
    /**
     * Shared handle reused by checkLicense, readUserId and isSetupDone, each of which opens the
     * store again and closes it before returning.
     */
    private RecordStore store = null;
    /**
     * 1-based frame number, kept in the range 1..maxFrame by the next and previous frame commands,
     * and used by drawFrame to build the document path.
     */
    private int frameIndex=1;
    private int maxFrame = 5;
    private SVGDocument svgDocument=null;
    /**
     * Copied from AccessLogger.loginCount in the constructor and shown on the About form.
     */
    private static int  userLevel=0;
    private DeviceScanner gpsConfig = null;
    private SearchForm searchForm = null;
    private MenuScreen skiTourScreen = null;
    private AppContext googleGateway = null;
    /**
     * Record 1 of the store must equal the decimal string of this value for checkLicense to return
     * 1.
     */
    private static int licenseKey = 638165;
    /**
     * 1 enables the skiing-day, search and start/stop GPS commands; with 0 those commands only
     * show "Not a valid User".
     */
    private int userValid =0;
    /**
     * Login-count threshold: once AccessLogger.loginCount reaches it, the constructor sets
     * userValid back to 0.
     */
    private int minUserLevel = 23;
    /**
     * Public and static: replaced by record 2 of the store when it can be read, or at any time
     * through setUserId.
     */
    public static String userId = "DSLS-Navigator3D DEMO";
    private MsgOutboxForm smsScreen =null;
    private MsgInboxList smsReader =null;
    private AccessLogger licenseInfo =null;
    private static String helpText =  "DSLS-Navigator3D Help\n"+
                                      " For more info visit \n "+
                                      " www.vendor.example  ";
    private static String aboutText = "DSLS-Navigator3D DEMO Software V"+version+"\n"+
                                     "\n"+
                                     " This software has been adopted and licensed by:\n"+
                                     " Example Vendor \n"+
                                     "\n"+
                                     " for more info visit: \n"+ 
                                     " www.vendor.example \n"+
                                     "\n"+
                                     "Original author: \n"+
                                     "J. Doe \n"+
                                     "\n"+
                                     "\n"+
                                     "This system implements Dpdl(c) - Dynamic Packet Definition Language -"+
                                      " which is distributed along as a third party software with a separate license agreement "+ "\n"+
                                      " for more info visit:\n"+
                                      " www.dpdl.example "+
                                      "\n"+
                                      "\n"+
                                      "\n";

    
    /**
     * class constructor. Load SVGViewer canvas and inits the DSLS Display
     */
    public Viewer() {
        // The Display is fetched first because SvgViewer, the Alert helper and every setCurrent
        // call need it.
        display = Display.getDisplay(this);
        System.gc();
        try{
           // A calibration failure is only logged, so the viewer still builds even when no
           // calibration could be read.
           CalibrationStore.loadCalibration();
        }
        catch(Exception exc){
           System.out.println("error: "+exc.getMessage());
        }
      // create a new svg viewer instance
      mapCanvas = new SvgViewer(display);
      mapCanvas.loadWaitImage();
      //
      // MAIN MENU
      //
      moveCommand = new Command("Move",Command.SCREEN,1);
     zoomCommand= new Command("Zoom",Command.SCREEN,2);
     linkCommand= new Command("Link",Command.SCREEN,3);
     liftsSlopesCommand= new Command("Lifts/Slopes...",Command.SCREEN,4);
     searchCommand = new Command("Search...", Command.SCREEN, 5);
     // show lifts taken command, opens a screen with the list of the recorded lifts
     showLiftsTakenCommand= new Command("Show Lifts taken",Command.SCREEN,6);
     // changes the current map to the adjacent area
     showRegionCommand= new Command("Show Region",Command.SCREEN,7);
     sendSmsCommand = new Command("Send SMS...",Command.SCREEN,8);
     readSmsCommand = new Command("Read SMS...",Command.SCREEN,9);
     newSkiingDayCommand = new Command("NEW Skiing day",Command.SCREEN,10);
     dataStoreCommand = new Command("My Data Store...",Command.SCREEN,11);
     skiToursCommand = new Command("Ski Tours...",Command.SCREEN,12);
     refreshMapCommand = new Command("Refresh Map",Command.SCREEN,13);
     resetMapCommand = new Command("Reset Map",Command.SCREEN,14);
     liftsCommand = new Command("Lifts",Command.SCREEN,15);
     slopesCommand = new Command("Slopes",Command.SCREEN,16);
     infoBrowserCommand = new Command("Info Browser...",Command.SCREEN,17);
     configureGpsCommand = new Command("Configure GPS...",Command.SCREEN,18);
     startStopGpsCommand = new Command("Start/Stop GPS",Command.SCREEN,19);
     addWaypointCommand = new Command("Add Gps waypoint...",Command.SCREEN,20);
     editWaypointCommand = new Command("Edit Gps waypoint...",Command.SCREEN,21);
     googleGatewayCommand = new Command("Connect to Google Gateway...",Command.SCREEN,22);
     infoSoftwareCommand = new Command("Info Software",Command.SCREEN,23);
     replayGpsCommand = new Command("Replay Saved GPS path",Command.SCREEN,24);
     //
     //go to next frame
     //
     nextFrameCommand = new Command("Next Frame",Command.SCREEN,25);
     //
     // go to prev frame
     //
     prevFrameCommand = new Command("Prev Frame",Command.SCREEN,26);
    helpCommand = new Command("Help",Command.SCREEN,27);
    //
    // Exit Command. Closes the application
    //
    exitCommand = new Command("Exit", Command.EXIT,28);
    fullScreenOnCommand = new Command("Full Screen ON",Command.SCREEN,29);
    fullScreenOffCommand = new Command("Full Scree OFF",Command.SCREEN,30);
    //
    // Standby Command. set the application in standby mode 
    //
    standbyCommand = new Command("Standby",Command.SCREEN,31);
    /* ADVANCED MENU */
    //
    // BackUp-Service
    //
    backupServerLargeCommand = new  Command("Backup-Server (L)",Command.SCREEN,32);
    backupServerSmallCommand = new  Command("Backup-Server (S)",Command.SCREEN,33);
    //
    // Dpdl Console Command -
    //
    dpdlConsoleCommand = new  Command("Dpdl(tm) Console",Command.SCREEN,34);
    backupClientLargeCommand = new  Command("Backup-Client (L)",Command.SCREEN,35);
    backupClientSmallCommand = new Command("Backup-Client (S)",Command.SCREEN,36);
    startServerCommand = new  Command("Start DSLS-Server",Command.SCREEN,37);
    startObexServerCommand = new Command("Start Obex-Server",Command.SCREEN,38);
    //
    // Avalange client command-
    //
    startAvalangeCommand = new Command("Start DSLS-Avalange detection",Command.SCREEN,39);
    //
    // Avalange detector Command -
    //
    avalangeDetectorCommand = new Command("Avalange Detector",Command.SCREEN,40);
    //
    // end Advance menu-
    //
    calibrateMapCommand = new Command("Calibrate Map",Command.SCREEN,41);
    
    
    // Each command added here shows in the map canvas menu and reaches commandAction through the
    // listener registered at the end of this block.
    mapCanvas.addCommand(moveCommand);
    mapCanvas.addCommand(zoomCommand);   
    mapCanvas.addCommand(refreshMapCommand);
    mapCanvas.addCommand(dataStoreCommand);
    // location Menu
    mapCanvas.addCommand(startStopGpsCommand); 
    mapCanvas.addCommand(configureGpsCommand);
    mapCanvas.addCommand(addWaypointCommand);
    mapCanvas.addCommand(editWaypointCommand); 
    // end location menu-
    mapCanvas.addCommand(helpCommand);
    mapCanvas.addCommand(infoSoftwareCommand);    
    mapCanvas.addCommand(exitCommand);
    // server 
    mapCanvas.addCommand(dpdlConsoleCommand);
    // end
    mapCanvas.addCommand(linkCommand);
    mapCanvas.addCommand(liftsSlopesCommand);
    mapCanvas.addCommand(searchCommand);
    mapCanvas.addCommand(showLiftsTakenCommand);
    mapCanvas.addCommand(showRegionCommand);
    mapCanvas.addCommand(sendSmsCommand);
    mapCanvas.addCommand(readSmsCommand);
    mapCanvas.addCommand(newSkiingDayCommand);
    mapCanvas.addCommand(skiToursCommand);
    mapCanvas.addCommand(resetMapCommand);
    mapCanvas.addCommand(liftsCommand);
    mapCanvas.addCommand(slopesCommand);
    mapCanvas.addCommand(googleGatewayCommand);
    mapCanvas.addCommand(replayGpsCommand);
    mapCanvas.addCommand(nextFrameCommand);
    mapCanvas.addCommand(prevFrameCommand);
    mapCanvas.addCommand(calibrateMapCommand);
    mapCanvas.setCommandListener(this);

    // Help and About each get their own Back command, which commandAction routes back to
    // mapCanvas.
    helpForm = new Form("Help"); 
    helpForm.append(new StringItem("",helpText));
    backHelpCommand = new Command("Back",Command.BACK,1);
    helpForm.addCommand(backHelpCommand);
    helpForm.setCommandListener(this);
    aboutForm = new Form("About");
    aboutForm.append(new StringItem("",aboutText));    
    backAboutCommand = new Command("Back",Command.BACK,2);
    aboutForm.addCommand(backAboutCommand);
    aboutForm.setCommandListener(this);
    //
    // loads the event handler for the map canvas
    //
    SmilEventHandler eventListener= new SmilEventHandler(mapCanvas);
    mapCanvas.addListener(eventListener);
    userValid = checkLicense();
    // checkLicense runs first and deletes the store when record 1 does not match, so in that case
    // readUserId finds no store, returns null, and userId keeps its default.
    String user = readUserId();
    isSetupDone();
    // The final userValid is decided from here on: it is set to 1, then cleared by the login-count
    // check or the calendar check below.
    userValid = 1;
    if(user!=null){
    userId = user;
    }
    // For example, loginCount 23 with minUserLevel 23 clears userValid, while 22 leaves it at 1;
    // the logger is then dropped and only userLevel is kept.
    licenseInfo = new AccessLogger();
     if(licenseInfo!=null){
     userLevel = licenseInfo.loginCount;
     if(licenseInfo.loginCount>=minUserLevel){
        userValid = 0;
       }
     }
    licenseInfo=null;
    Calendar calendar = Calendar.getInstance();  
    int mm= calendar.get(Calendar.MONTH);  
    int yy = calendar.get(Calendar.YEAR);  
    // the demo expires from December 2011
    if((yy>=2011)&&(mm>=Calendar.DECEMBER)) {   
      userValid =0;    
      showAlert("Error: 23");
    }
    // One is added to MONTH because it counts from 0; for example, the 5th of March gives "5_3_"
    // followed by the year.
    String date = ""+calendar.get(Calendar.DAY_OF_MONTH)+"_"+(calendar.get(Calendar.MONTH) +1)+"_"+calendar.get(Calendar.YEAR)+"";
    String txt = " "+userLevel+"\n"+
                 "\n"+
                 " UserID: "+userId+"\n"+ 
                 ""+date+"\n"+
                 "\n";
    aboutForm.append(new StringItem("",txt));
    }
    /**
     * checks the current license key for a this midlet.
     * The store is deleted when the key does not match.
     * @return  1 if the RecordStore Content matches the pre-defined Static Key for this application.
     * @return 0 otherwise
     */
    private int  checkLicense(){
    try{
    // With createIfNecessary set to false, a missing store throws RecordStoreNotFoundException,
    // which the outer catch turns into 0.
    store = RecordStore.openRecordStore("DSLSSystem", false, RecordStore.AUTHMODE_ANY, false);
    if(store!=null){
    String a = new String(store.getRecord(1));
    try{
    store.closeRecordStore();
    }
    catch(Exception exc){
    System.out.println("e");
    }
    // The store is closed before this comparison because deleteRecordStore fails on a store that
    // is still open; a mismatch deletes the whole store, records 2 and 3 included.
    if(a.equals((new Integer(licenseKey)).toString())){
        return 1;
    }else{
    try{
    RecordStore.deleteRecordStore("DSLSSystem");
    }catch(Exception exc){
    System.out.println(exc.getMessage());
    }
    return 0;
   }
   }else{
    try{
    RecordStore.deleteRecordStore("DSLSSystem");
    }catch(Exception exc){
    System.out.println(exc.getMessage());
    }
     return 0;
   }
   }
    catch(Exception exc){
     return 0;
    }
    }
 /**
 * Reads the Registered UserID (name) from store   
 * @return  the UserId String if available. null otherwise.
 */
private String readUserId(){
try{
    store = RecordStore.openRecordStore("DSLSSystem", false, RecordStore.AUTHMODE_ANY, false);
    if(store!=null){
    // Record 2 holds the user name, decoded with the platform default encoding; any failure,
    // including a missing store or record, returns null so the caller keeps the default userId.
    String a = new String(store.getRecord(2)); 
    try{
    store.closeRecordStore();
    }
    catch(Exception exc){
    System.out.println("e");
    }
   return a;
  }else{
     return null;
   }
   }
    catch(Exception exc){
     return null;
    }

}
/**
 * checks if the setup is done
 * @return 1 if the setup is done
 * @return 0 otherwise
 */
 private int isSetupDone(){
try{
    store = RecordStore.openRecordStore("DSLSSystem", false, RecordStore.AUTHMODE_ANY, false);
    if(store!=null){
    String a = new String(store.getRecord(3)); 
    try{
    store.closeRecordStore();
    }
    catch(Exception exc){
    System.out.println("e");
    }
    // Returns 1 only when record 3 decodes to exactly "1"; any other content, or any exception,
    // gives 0.
    if(a.equals((new Integer(1)).toString())){
        return 1;
    }else{
    return 0;
   }
   }else{
     return 0;
   }
   }
    catch(Exception exc){
     return 0;
    }
  
 }
 /**
  * marks the midlet as "READY" after the MIDlet is successfully started 
  */
public final synchronized void markReady(){
  // Synchronized so the flag is written under the MIDlet lock; commandAction starts handling
  // commands only after this has run.
  this.ready=true;
  return;
}
/**
 * initialize MidLet display segment, draws the logo, loads the default map and inits the gps tracer
 */
public final void initMapView(){
    try{
    // 
    // sets mapCanvas as Current Display
    //
    display.setCurrent(mapCanvas);
    //
    // [1].loads the font document for this mapCanvas
    //
    this.svgDocument = mapCanvas.loadSvg("/images/helvetica.svg");
    // The default font is taken from the loaded font document before any other SVG is drawn, so
    // text in the logo and map documents can render.
    SVGDocument.defaultFont = SVGDocument.getFont(svgDocument,SVG.VAL_DEFAULT_FONTFAMILY);
    //
    // [2] draws the DSLS logo with a small animation
    //
    this.drawLogo();
    // Forces any pending paint to finish before the map document replaces the logo.
    mapCanvas.serviceRepaints();
    //
    // [3] loads the default map
    //
     loadDefaultMap(false);
    //
    // [3] intro Animation
    //   
     
    if(!skipIntro){      
      int cnt = 12;
      for(int i=0;i<cnt;i++){
        mapCanvas.zoomWithStep(0, 1000);
       }
     }
    //
    // [4] init gps
    //
     gpsTracer = new GpsTracer(this,display);
    System.out.println("System loaded");
    return;
  }
  catch(Exception exc){
    System.out.println("error in startAuth");
    return;
  }
}
/**
 * 
 * @throws javax.microedition.midlet.MIDletStateChangeException
 */
public void startApp() throws MIDletStateChangeException {    
  try{
     // Order matters: initMapView must finish before SessionForm takes over the display, and
     // markReady comes last so commands cannot reach fields that are still null. Exceptions are
     // swallowed, so a failure before markReady leaves every command ignored. MIDP also calls
     // startApp again on resume, which rebuilds all of this.
     initMapView();
     dslsItems = new DataLoader(this);
    mainScreen = new SessionForm(this,display);
    display.setCurrent(mainScreen);
    markReady();
    if(gpsTracer!=null){
       gpsTracer.drawAccessPoints();
    }
   } 
   catch(Exception exc){
   }
}
public static void setUserId(String txt){
 userId = txt;
}   
public void pauseApp() {     
}
/**
 * cleanup resources for exiting this midlet
 */
public void destroyApp(boolean unconditional) {
  // Only the DeviceScanner is shut down here; exitCommand calls this method before
  // notifyDestroyed.
  if(gpsConfig!=null){
  gpsConfig.shutdown();
 } 
}
/**
 * re-initializes the gps calibration and resets the gps tracer view
 */
public final void reinitTracking(){
  // Resets the track plotter view, when a scanner and its plotter exist, and then the GpsTracer
  // view; each part is skipped independently when null.
  System.out.println("reinit calibration..");
  if(gpsConfig!=null){
    System.out.println("svgtrailcanvas");
   TrackPlotter trackPlotter = gpsConfig.trackPlotter;
   if(trackPlotter!=null){
    trackPlotter.resetView();
   }
  }
    if(gpsTracer!=null){
     System.out.println("gpstracer");
      gpsTracer.resetView();
    }
}
/**
 * access point visualizer method
 * @param type the item type
 * @param title
 * @param longitude
 * @param latitude
 * @param color
 * @param imageUrl
 */
public final synchronized void showDslsItem(int type, String title, int longitude, int latitude,String color,String imageUrl){
  // When the loader reports its data as loaded, items of the given type near the coordinates are
  // fetched and passed to the tracer; otherwise the tracer gets null data. A null dslsItems
  // throws, is caught and logged, and the canvas is repainted in every case.
  try{
    if(gpsTracer!=null){
  if(dslsItems.loaded){
   Vector data = dslsItems.getItems(type,1,longitude,latitude);
   gpsTracer.loadTrack(data, type, title, longitude, latitude,color,imageUrl);
  }else{
   gpsTracer.loadTrack(null, type, title, longitude, latitude,color,imageUrl);
  }
  }
  }catch(Exception exc){
   System.out.println("Error in visualizing DSLS Item");
  }
  mapCanvas.repaint();
}
/**
 * shows the specified item on the map through the gps tracer
 * @param type a resource type
 * @param itemId the item identifier
 */
public final void showItem(int type,String itemId){
    // The map is made current before the replay starts so the replay is drawn on the visible
    // screen; without a tracer an alert is shown instead.
    if(gpsTracer!=null){
      display.setCurrent(mapCanvas);
      gpsTracer.startReplay(type,itemId);
    }
    else{
     showAlert("system restart needed");
    }
    return;
}
/**
 * draws DSLS-Navigator3d  logo with a short animation
 * and loads the static icons
 */
private void  drawLogo(){
   try{
    display.setCurrent(mapCanvas);
    // If the font document is already loaded, only the default font is set; otherwise the document
    // is loaded and the default font is left unchanged in this branch.
    if(this.svgDocument!=null){
    SVGDocument.defaultFont = SVGDocument.getFont(svgDocument,SVG.VAL_DEFAULT_FONTFAMILY);
    }else{
    this.svgDocument = mapCanvas.loadSvg("/images/helvetica.svg");
    }
    int i=0;
    int maxZoom=27;
    // Runs 27 zoomWithStep(1, 1000) calls before the logo document is requested; the intro and
    // reset zooms use 0 as the first argument instead.
    while(i<maxZoom){
    mapCanvas.zoomWithStep(1, 1000);
     i++;
    }
    mapCanvas.startAnimation();
    mapCanvas.requestDocument("/svg/DSLS.svg");
    try{
     WaypointForm.loadIcons();
   }catch(Exception exc){
     System.out.println("error in loading static imgz");
    }
    try{
    // Blocks the calling thread for five seconds while the logo animation runs; because startApp
    // calls this through initMapView, startup takes at least that long.
    Thread.sleep(5000);
    }
    catch(Exception exc){
     System.out.println("error in sync Logo Animation");
    }
    // The canvas is refreshed before the animation stops, so the last logo frame stays on screen.
    mapCanvas.requestRefresh();
    mapCanvas.stopAnimation();
   } catch(Exception exc){
    System.out.println("error in drawing DSLS Logo");
   }  
  return;
}
/**
 * loads and draws default svg content. Perform re-initialization only if requested 
 * by the caller
 * @param clear true to reset and re-zoom the view, false otherwise
 */
public final void loadDefaultMap(boolean clear){
// Delegates to loadMap with the fixed default map path.
loadMap("/svg/AltaBadiaGps.svg",clear);
}
/**
 * loads and draws the specified svg map
 * @param path the map document, or null to keep the current one
 * @param clear true to reset and re-zoom the view
 */
public final void loadMap(String path,boolean clear){
display.setCurrent(mapCanvas);
    if(this.svgDocument!=null){
     SVGDocument.defaultFont = SVGDocument.getFont(svgDocument,SVG.VAL_DEFAULT_FONTFAMILY);
    }else{
    this.svgDocument = mapCanvas.loadSvg("/images/helvetica.svg");
    }
    // The view is reset before the document loads, so the re-zoom and pans below start from the
    // reset state.
    if(clear){
    mapCanvas.resetView();
    }
    // A null path keeps the current document; the GPS start/stop handler passes null to redraw the
    // map without reloading it.
    if(path!=null){
    mapCanvas.loadDocument(path);
    }
    if(clear){
    // Runs 33 zoom(0) steps and then 14 pairs of pans (i runs from 0 to 13 inclusive), each pair
    // being pan(0,-2) followed by pan(2,0).
    int cnt,i;
    cnt =33;
    for(i=0;i<cnt;i++){
     mapCanvas.zoom(0);
    }
    for(i=0;i<=13;i++){
    mapCanvas.pan(0,-2);
    mapCanvas.pan(2,0);
    }
    }
    mapCanvas.repaint();
    // Mode 3 is the same mode that zoomCommand sets.
    mapCanvas.mode=3;
    System.out.println("finished drawing Frame");
}
/**
 * draws svg content for the current svg frame
 */
public final void  drawFrame(){
    display.setCurrent(mapCanvas);
    // The font document is loaded only when missing, but the default font is set every time,
    // whichever branch runs.
    if(this.svgDocument==null){
    this.svgDocument = mapCanvas.loadSvg("/images/helvetica.svg");
    } 
     SVGDocument.defaultFont = SVGDocument.getFont(svgDocument,SVG.VAL_DEFAULT_FONTFAMILY);
    mapCanvas.serviceRepaints();
    // The path is built from frameIndex; for example, frameIndex 3 loads "/svg/AltaBadia3.svg".
    mapCanvas.loadDocument("/svg/AltaBadia"+frameIndex+".svg");
    mapCanvas.repaint();
    // Mode 0 is the same mode that linkCommand sets.
    mapCanvas.mode=0;
    System.out.println("finished drawing Frame");
}
/**
 * show alert message to the user
 * @param txt the text message to be displayed to the user for the current alert
 */
public final void showAlert(String txt){
// Under MIDP, setCurrent with an Alert shows it for the default timeout and then returns to the
// screen that was current before; nothing is shown while display is null.
if(display!=null){
    Alert alert = new Alert("Info",txt,null,AlertType.INFO);
    display.setCurrent(alert);
   }
}
/**
 * starts a Dpdl script service on the map canvas
 * 
 * @param path the script to run
 * @param op
 * @param time
 * @return the service result, or -1 if no service could be created
 */
public final int startServer(String path,int op,int time){
    // Every call replaces serviceRunner with a new Dpdl bound to mapCanvas and passes the script
    // path, level and time to initThread; every caller in this class ignores the return value.
    serviceRunner = new Dpdl(true,display);
    if(serviceRunner!=null){
    serviceRunner.displayable=mapCanvas;
     return serviceRunner.initThread(2, path,op,time);
   }
    else{
     return -1;
   }
}
/**
 * starts the lift log screen unless the gps is running
 */
public final void traceTodaysLifts(){
   // Refused while the canvas is locked; the start/stop GPS handler locks it while recording.
   if(!mapCanvas.isLocked()){
    pathScreen = new LiftLogScreen(this);
    pathScreen.start();
   }
   else{
    showAlert("Stop GPS first");
   }
}    
/**
 * core system command controller. Displays the appropriate content on the screen for the corresponding
 * command set on the commandable item
 * @param command
 * @param item 
 */
public void commandAction(Command command, Displayable item) {
  // Every command is dropped until startup has finished and while busy is set.
  if(!ready) return;
  if(busy) return;
  //
  // user command interpreter
  //   
    if (command == this.linkCommand){
    mapCanvas.mode=0;
     return;      
    }
   if (command == this.moveCommand){
    // Move and Zoom are refused while the canvas is locked by GPS recording.
    if(!mapCanvas.isLocked()){
    mapCanvas.mode=1;
    mapCanvas.repaint();
    }
    else{
     this.showAlert("Stop GPS First");
    }
   return;      
   }
    if (command == this.zoomCommand){
    if(!mapCanvas.isLocked()){
    mapCanvas.mode=3;
    mapCanvas.repaint();
    }
    else{
     this.showAlert("Stop GPS First");
    }
     return;      
    }
    if (command == this.resetMapCommand){
    if(!mapCanvas.isLocked()){
    // Reset reloads the default map without the built-in re-zoom, then resets the view and applies
    // nine zoomWithStep(0, 1000) steps; Refresh below applies the same steps without reloading the
    // map.
    this.loadDefaultMap(false);
    mapCanvas.mode=3;
    mapCanvas.resetView();
    int i=0;
    int max=9;
    while(i<max){
    mapCanvas.zoomWithStep(0, 1000);
    i++;
    }
     System.gc();
    }
    else{
      this.showAlert("Stop GPS first");
    }
     return;      
    }
    if (command == this.refreshMapCommand){
     if(!mapCanvas.isLocked()){
    mapCanvas.mode=3;
    mapCanvas.resetView();
    int i=0;
    int max=9;
    while(i<max){
    mapCanvas.zoomWithStep(0, 1000);
    i++;
    }
    System.gc();
     }
     else{
      showAlert("Stop GPS first");
     }
     return;      
    }
    if (command == this.showLiftsTakenCommand){
    // shows the list of the lifts taken
    if(!mapCanvas.isLocked()){
    // An empty Vector is passed when no skiing day has been started, so the lift log screen always
    // gets a list.
    Vector data = new Vector();
    if(skiingDay!=null){
      data = skiingDay.getLiftList();
    }
    pathScreen = new LiftLogScreen(this,display,data);
    display.setCurrent(pathScreen);
    }
    else{
     this.showAlert("Stop GPS first");
    }
     return;      
    }
    else if (command == this.showRegionCommand){
    // Loads the other region's map with clear set to false, so the current view position and zoom
    // are kept.
    String path = "/svg/SellarondaGps.svg";
    loadMap(path,false);
     return;      
    }
     else if (command == this.nextFrameCommand){
         System.out.println("NEW frame ++"+this.frameIndex+"");
          // Frame changes stay within 1..maxFrame; for example, at frame 5 Next does nothing, and
          // at frame 1 Prev does nothing.
          if(frameIndex<maxFrame){
               frameIndex++;
               drawFrame();
          }
     return;
    }
    else if (command == this.prevFrameCommand){
                
                System.out.println("NEW frame --"+this.frameIndex+"");
              if(frameIndex>1){
                frameIndex--;
                drawFrame();
             }
     return;
    }
     else if (command == this.fullScreenOnCommand){
     // Both full-screen commands return without doing anything.
     return;
    }
    else if (command == this.fullScreenOffCommand){
     return;
    }
    else if (command == this.newSkiingDayCommand){
     if(this.userValid==1){
    // Each press replaces any previous SkiingDay with a new one, which showLiftsTakenCommand reads
    // later.
    skiingDay = new SkiingDay(this,display);
    skiingDay.start();
    this.showAlert("Skiing day started");
     }
      else{
      this.showAlert("Not a valid User");
      }
     return;
    }
     else if (command == this.sendSmsCommand){
     smsScreen = new MsgOutboxForm(this,display);
     display.setCurrent(smsScreen);
     return;
    }
    else if (command == this.readSmsCommand){
    smsReader = new MsgInboxList(this,display);
    display.setCurrent(smsReader);
     return;     
    }
    else if (command == this.skiToursCommand){
    // The ski-tour screen is created on first use and reused afterwards; both paths show the same
    // page.
    if(skiTourScreen!=null){    
     
    skiTourScreen.showPage("resource://DolomitiSuperskiData/SkiTouring/showAllPaths.html");
    }
    else{
      showAlert("please wait...");
      skiTourScreen = new MenuScreen(display,mapCanvas);
    skiTourScreen.showPage("resource://DolomitiSuperskiData/SkiTouring/showAllPaths.html"); 
    }
     return;    
    }
    else if (command == this.liftsSlopesCommand){
    if(!mapCanvas.isLocked()){
    // The controller is constructed but not stored; this handler keeps no reference to it.
    new ScreenController(this,"/DolomitiSuperskiData/Navigator.xml");
    }else{
      showAlert("Stop your GPS first");
    }
    return;
    }
     else if (command == this.searchCommand){
     if(this.userValid==1){
     // Both branches start a scan on each press; the SearchForm is built only once and stays bound
     // to the scanner it was first given.
     if(gpsConfig!=null){
      gpsConfig.viewer = this;
      gpsConfig.scanMode = DeviceScanner.SCAN_MODE;
      gpsConfig.startScan();
      if(searchForm==null){
      searchForm = new SearchForm(this,gpsConfig);
      searchForm.fillTypeGroup();
      }
      display.setCurrent(searchForm);
    }else{
    gpsConfig = new  DeviceScanner(this,display);
    gpsConfig.viewer = this;
    gpsConfig.scanMode = DeviceScanner.SCAN_MODE;
    gpsConfig.startScan();
      if(searchForm==null){
      searchForm = new SearchForm(this,gpsConfig);
      searchForm.fillTypeGroup();
      }
      display.setCurrent(searchForm);
    }
     }else{
      this.showAlert("Not a valid User");
     }
      return;
    }
    else if (command == this.liftsCommand){
    if(gpsTracer!=null){
    // Lifts and Slopes reload the default map with re-zoom, stop the tracer, and restart it in the
    // chosen mode; Replay below switches mode without reloading the map.
    loadDefaultMap(true);
    gpsTracer.stopRunning(false,null);
    gpsTracer.startMode(GpsTracer.MODE_LIFTS);
    }
    return;      
    }
    else if (command == this.slopesCommand){
    if(gpsTracer!=null){
     loadDefaultMap(true);
     gpsTracer.stopRunning(false,null);
    gpsTracer.startMode(GpsTracer.MODE_SLOPES);
    }
     return;      
    }
    else if (command == this.replayGpsCommand){       
    if(gpsTracer!=null){
      gpsTracer.stopRunning(false,null);
      gpsTracer.startMode(GpsTracer.MODE_PATH);
    }
    return;
    }
    else if (command == this.dataStoreCommand){
    // The GpsPathList is constructed without being stored or made current here.
    new GpsPathList(this,display);
     return;
    }
    else if (command == this.configureGpsCommand){
    // Reconfiguring reuses the existing scanner, restarts its scan, and refreshes the plotter
    // source when a plotter exists.
    if(gpsConfig!=null){
      gpsConfig.viewer = this;
      gpsConfig.scanMode = DeviceScanner.SCAN_MODE;
      gpsConfig.startScan();
      TrackPlotter trackPlotter = gpsConfig.trackPlotter;
      if(trackPlotter!=null){
      trackPlotter.refreshSource();
      }
    }else{
    gpsConfig = new  DeviceScanner(this,display);
    gpsConfig.viewer = this;
    gpsConfig.scanMode = DeviceScanner.SCAN_MODE;
    gpsConfig.startScan();
    TrackPlotter trackPlotter = gpsConfig.trackPlotter;
      if(trackPlotter!=null){
      trackPlotter.refreshSource();
      }
    } 
     return;
    }
    else if (command == this.startStopGpsCommand){
    if(this.userValid==1){
    // The scanner is created on the first press; if it has no trackPlotter yet, the press returns
    // without any message.
    if(gpsConfig == null){
    gpsConfig = new  DeviceScanner(this,display);
    gpsConfig.viewer = this;
    gpsConfig.scanMode = DeviceScanner.SCAN_MODE;
    gpsConfig.startScan();
    }
    TrackPlotter trackPlotter=null;
    if(gpsConfig!=null){
    trackPlotter = gpsConfig.trackPlotter;
    if(trackPlotter == null){
    return;
    }else{
    try{ 
    // Toggles on trackPlotter.active. Start locks the canvas, redraws the current map, then pauses
    // and starts the plotter; stop halts and pauses the plotter, redraws, and unlocks the canvas.
    // Any exception only shows a busy alert.
    if(!trackPlotter.active){
    mapCanvas.setLocked(true);
    loadMap(null,false);
    mapCanvas.setGpsStatus("RECORDING");
    trackPlotter.pause();
    trackPlotter.start();
    mapCanvas.repaint();
   }
    else{
    mapCanvas.setGpsStatus("STOPPED");
     trackPlotter.stop();
    trackPlotter.pause();
     showAlert("Gps Stopped");
    loadMap(null,false);
    mapCanvas.setLocked(false);
    System.gc();
   }
   }catch(Exception exc){
     this.showAlert("Status busy, try again");
   }
   }
    }
   else{
    this.showAlert("Configure GPS First");
   }
   }
   else{
    this.showAlert("Not a valid User");
   }
     return; 
    }
     else if (command == this.addWaypointCommand){
     // Needs an existing scanner; with a scanner but no plotter, nothing happens and no message is
     // shown.
     TrackPlotter trackPlotter=null;
    if(gpsConfig!=null){
    trackPlotter = gpsConfig.trackPlotter;
    if(trackPlotter != null){
      trackPlotter.sendPosition();
    }
    }else{
     this.showAlert("Configure/Start GPS First");
    }
     return; 
    }
     else if (command == this.editWaypointCommand){
     // Calls clearSource on the plotter under the same conditions as adding a waypoint.
     TrackPlotter trackPlotter=null;
    if(gpsConfig!=null){
    trackPlotter = gpsConfig.trackPlotter;
    if(trackPlotter != null){
      trackPlotter.clearSource();
    }
    }else{
     this.showAlert("Configure/Start GPS First");
    }
     return; 
    }
     else if (command == this.googleGatewayCommand){
    // A new AppContext is created and started on each press, replacing the previous reference.
    googleGateway = new AppContext(display,this);
    showAlert("please wait...");
    googleGateway.start();
     return; 
    }
    else if (command == this.infoBrowserCommand){
     // The info-browser command returns without doing anything.
     return;
    }
    else if (command == this.startServerCommand){
     startServer("examples/startupServer2.h",Dpdl.STEP_LEVEL,1000);
     return;           
    }
    else if (command == this.helpCommand){
    display.setCurrent(helpForm);
     return;
    }
    else if (command == this.infoSoftwareCommand){
    display.setCurrent(aboutForm);
     return;      
    }
    else if (command == this.standbyCommand){
    // pauseApp is empty in this class, so standby only logs a message and the MIDlet keeps
    // running.
    pauseApp();
    System.out.println("standby mode");
     return;      
    }
    else if (command == this.exitCommand){
    // destroyApp runs first to shut down the scanner; notifyDestroyed then tells the platform that
    // the MIDlet has ended.
    destroyApp(true);
    notifyDestroyed();
     return;
    }
     else if (command == this.backHelpCommand){
      display.setCurrent(mapCanvas);
      mapCanvas.repaint();
     return;
    }
    else if (command == this.backAboutCommand){
      display.setCurrent(mapCanvas);
      mapCanvas.repaint();
     return;
    }
    else if (command == this.backupClientLargeCommand){
     // Each backup, server, avalanche and console command shows an alert and then starts its own
     // Dpdl script with its own level and time through startServer.
     showAlert("Backup-Client (L) started");
     startServer("examples/BackupClient.h",Dpdl.STEP_LEVEL,3000);
     return;
    }
    else if (command == this.backupClientSmallCommand){
     showAlert("Backup-Client (S) started");
     startServer("examples/BackupClientSlopes.h",Dpdl.STEP_LEVEL,3000);
     return;
    }
    else if (command == this.backupServerLargeCommand){
     showAlert("Backup-Server (L) started");
     startServer("examples/BackupServerSlave.h",Dpdl.STEP_LEVEL,5000);
     return;
    }
    else if (command == this.backupServerSmallCommand){
     showAlert("Backup-Server (S) started");
     startServer("examples/BackupServerSlaveSlopes.h",Dpdl.STEP_LEVEL,5000);
     return;
    }
     else if (command == this.startObexServerCommand){
      showAlert("Obex-Server started");
      startServer("examples/ObexServerA.h",Dpdl.STEP_LEVEL,10000);
     return;
    }
    else if (command == this.avalangeDetectorCommand){
     showAlert("Avalange Detector started");
     startServer("examples/DSLSAvalangeDetector.h",Dpdl.MAX_LEVEL,500);
     return;
    }
    else if (command == this.startAvalangeCommand){
      showAlert("Avalange Client started");
      startServer("examples/DSLSAvalange.h",Dpdl.MAX_LEVEL,1000);
     return;
    }
    else if (command == this.dpdlConsoleCommand){
     showAlert("Console started");
     startServer("examples/DpdlConsole_client.h",Dpdl.MIN_LEVEL,4000);
     return;
    }
     else if (command == this.calibrateMapCommand){
             // A new calibration form is created on each press.
             display.setCurrent(new CalibrationForm(this,display));
     return;
    }
}
}
