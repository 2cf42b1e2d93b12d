/*
 * Buffers Place waypoints through addPoint. A start method then records the store name and mode
 * and launches a worker thread. That thread builds a KML document from the buffer, in the 2D or 3D
 * template, and writes it as the only record of a fixed-name record store. It then either starts
 * the viewer or posts that record as a multipart upload and shows the reply. The start methods and
 * run share the name, mode and mode3D fields, and the buffer is cleared only after a successful
 * write.
 */
package unnamed;

import dsls.Viewer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Writes the buffered waypoints as a KML 2.0 file to a record store and either
 * hands it to the viewer or uploads it.
 */
public final class KmlExporter implements Runnable {
    private Vector points;

    // --- state set by the start methods ------------------------------------
    private Thread worker = null;
    /**
     * Set true just before the thread starts and false at the end of the first pass, so run's loop
     * body executes once per start.
     */
    private boolean running = false;
    /**
     * Used to open the store read by loadStoredData and as the KML folder label; the output store
     * name is fixed in writeToStore.
     */
    private String name="";
    /**
     * Replaced by the points buffer in run, so the track passed to a start method is not what gets
     * written.
     */
    private Vector  snapshot = new Vector();
    private Viewer viewer=null;
    /**
     * Selects the template in writeToStore and is sent as "1" or "0" in the upload form. Only
     * startExport3D sets it to true, and startExport leaves it unchanged.
     */
    public boolean mode3D=false;

    /**
     * run acts only when mode equals MODE_SAVE or MODE_UPLOAD; any other value writes the store
     * and does nothing more.
     */
    private int mode=MODE_SAVE;
    public static int MODE_SAVE=0;
    public static int MODE_UPLOAD=1;
    
    // -----------------------------------------------------------------------
    // construction / accessors
    // -----------------------------------------------------------------------
    public KmlExporter() {
        points = new Vector();
    }

    private MultipartUpload upload=null;
    /**
     * run calls startServer and showAlert on this viewer, which the no-argument constructor leaves
     * null.
     */
    public KmlExporter(Viewer v, Display display) {
        viewer=v;
        points = new Vector();
        mode3D=false;
    }

    // -----------------------------------------------------------------------
    // lifecycle
    // -----------------------------------------------------------------------
    /** Begin writing the buffered points out as a KML file in a background thread. */
    public final void startExport(String storeName,Vector track,int exportMode) {
    	name=storeName;
    	snapshot=track;
    	mode=exportMode;
        // Each call makes a new thread, so a second call during an export starts another worker
        // over the same fields.
        worker = new Thread(this);
        running = true;
        worker.start();
    }

    /** Same as startExport but using the 3D-flavoured KML template. */
    public final void startExport3D(String storeName,Vector track,int exportMode) {
    	name=storeName;
    	snapshot=track;
    	mode=exportMode;
    	mode3D=true;
        worker = new Thread(this);
        running = true;
        worker.start();
    }
    
    /** Add a single waypoint to the KML export buffer. */
    public final void addPoint(Place p) {
        points.addElement(p);
    }

    /** Number of waypoints currently in the export buffer. */
    public final int pointCount() {
        return points.size();
    }

    /** Clear the export buffer after a successful write. */
    private void clearPoints() {
        points.removeAllElements();
    }

    /**
     * Emits the header, one style and one ground-clamped LineString whose coordinate lines follow
     * the buffer order. An empty buffer yields an empty coordinates element.
     */
    private String buildKml(String label) {
        String out = "";
        out += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"\r\n"
            + "<kml xmlns=\"http://earth.google.com/kml/2.0\">"+"\r\n";
        out += "<Folder>"+"\r\n";
        out +="<name>"+label+"</name>"+"\r\n";
        out+="<Style id=\"style\">"+"\r\n"
        + " <LineStyle>"+"\r\n"
        + "  <color>ff0000ff</color>"+"\r\n"
        + "  <width>1.5</width>"+"\r\n"
        + " </LineStyle>"+"\r\n"
        + " <PolyStyle>"+"\r\n"
        + "  <fill>0</fill>"+"\r\n"
        + " </PolyStyle>"+"\r\n"
        +"</Style>"+"\r\n"
        +"<open>1</open>"+"\r\n"
		+"<Placemark>"+"\r\n"
		+"<styleUrl>#style</styleUrl>"+"\r\n"
		+"<LineString>"+"\r\n"
		+"<extrude>0</extrude>"+"\r\n"
		+"<altitudeMode>clampedToGround</altitudeMode>"+"\r\n"
		+"<coordinates>"+"\r\n";
        
        Enumeration e = points.elements();
        while (e.hasMoreElements()) {
            Place p = (Place) (e.nextElement());
            // Each point becomes one "lon,lat" line, in the order addPoint received them: NmeaParser
            // puts a fix's longitude in Place.latitude and its latitude in Place.longitude.
            String lat = p.latitudeText();
            String lon = p.longitudeText();
            out += lat + "," + lon + "\r\n";
        }
        out+="</coordinates>"+"\r\n"
        	+"</LineString>"+"\r\n"
        	+"</Placemark>"+"\r\n"
        	+"</Folder>"+"\r\n"
        	+"</kml>"+"\r\n";
        return out;
    }

    /**
     * Same header and footer as buildKml; only the coordinate lines differ.
     */
    private String buildKml3D(String label) {
        String out = "";
        out += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"\r\n"
            + "<kml xmlns=\"http://earth.google.com/kml/2.0\">"+"\r\n";
        out += "<Folder>"+"\r\n";
        out +="<name>"+label+"</name>"+"\r\n";
        out+="<Style id=\"style\">"+"\r\n"
        + " <LineStyle>"+"\r\n"
        + "  <color>ff0000ff</color>"+"\r\n"
        + "  <width>1.5</width>"+"\r\n"
        + " </LineStyle>"+"\r\n"
        + " <PolyStyle>"+"\r\n"
        + "  <fill>0</fill>"+"\r\n"
        + " </PolyStyle>"+"\r\n"
        +"</Style>"+"\r\n"
        +"<open>1</open>"+"\r\n"
		+"<Placemark>"+"\r\n"
		+"<styleUrl>#style</styleUrl>"+"\r\n"
		+"<LineString>"+"\r\n"
		+"<extrude>0</extrude>"+"\r\n"
		+"<altitudeMode>clampedToGround</altitudeMode>"+"\r\n"
		+"<coordinates>"+"\r\n";
        
        Enumeration e = points.elements();
        while (e.hasMoreElements()) {
            Place p = (Place) (e.nextElement());
            String lat = p.latitudeText();
            String lon = p.longitudeText();
            String altitude = p.altitude;
            String note=p.note;
            String desc=p.description;
            String speed=p.speedText();
            // Each line here carries six comma-separated fields: lon, lat (as above), altitude,
            // note, description and speed. A null field prints as "null".
            out += lat + "," + lon + "," + altitude + "," + note + "," + desc + "," + speed + "\r\n";
        }
        out+="</coordinates>"+"\r\n"
        	+"</LineString>"+"\r\n"
        	+"</Placemark>"+"\r\n"
        	+"</Folder>"+"\r\n"
        	+"</kml>"+"\r\n";
        return out;
    }

    private void loadStoredData() {
    	try {
            RecordStoreManager rsm=new RecordStoreManager();
            rsm.openStore(name);
            // A failure here is only printed, so the export continues without the stored data.
            rsm.readRecordsToSink(this, 1, 1, -1);
            rsm.closeStore();
    	}
    	catch(Exception ex) {
    		System.out.println("error in loading data");
    	}
	}
    
    /**
     * The key becomes the folder label. It returns false when addRecord refuses or any later step
     * throws, which leaves the buffer intact, and true after clearing it. Open failures are
     * rethrown with an "Open Connector" message.
     */
    private boolean writeToStore(String key,Vector v) throws Exception {
        RecordStoreManager rsm=new RecordStoreManager();
        String name;
        try {
            name = "DSLStoGoogleEarthFormat.kml";
            // Deleting first makes the store hold only this export, as the single record that the
            // upload later reads with readFileBytes(1).
            RecordStoreManager.deleteStore(name);
            rsm.openStore(name);
        } catch (Exception e) {
            throw new Exception("writeToStore: Open Connector: " + e.toString());
        }
        try {
            if(!mode3D){
            	if(!rsm.addRecord(buildKml(key).getBytes())){
        			rsm.closeStore();
        			return false;
            	}
            }
            else{
            	 if(!rsm.addRecord(buildKml3D(key).getBytes())){
             			rsm.closeStore();
             			return false;
                 	}
            }
            rsm.closeStore();
            // The buffer is emptied only after the store closes on success, so a failed write
            // keeps the points for the next export.
            clearPoints();
            return true;
        } catch (Exception e) {
            rsm.closeStore();
            return false;
        }
    }
    
    /**
     * Opens the same fixed-name store and returns record i's bytes, or null if any step throws.
     */
    private static byte[] readFileBytes(int i) {
        byte file_bytes[] = null;
        String name;       
        RecordStoreManager rsm=new RecordStoreManager();
        try {
            name = "DSLStoGoogleEarthFormat.kml";
            rsm.openStore(name);
            file_bytes=rsm.getRecordBytes(i);
            rsm.closeStore();
        } catch (Exception e) {
            System.out.println("writeToStore: Open Connector: " + e.toString());
            return null;
        }
        return file_bytes;
    }

    // -----------------------------------------------------------------------
    // Runnable — worker thread
    // -----------------------------------------------------------------------
    public final void run() {
        while (running) {
        	// Runs before the write, so whatever the sink step adds to the buffer is included in
        	// the KML.
        	loadStoredData();
        	try {
        		snapshot=points;
        		// The boolean result is not checked, so the mode step follows even after a failed
        		// write; only an exception skips it.
        		writeToStore(name, snapshot);
        		if(mode==MODE_SAVE){
        			viewer.startServer("examples/KmlExporter.h", Dpdl.STEP_LEVEL, 10000);
        		}
        		else{
        			if(mode==MODE_UPLOAD){
        				// Stays "null" unless the reply equals "OK", so the alert in the catch
        				// reads "File uploaded null".
        				String ris="null";
        				Hashtable form_data = new Hashtable(); 
        				form_data.put("key", "YOUR_UPLOAD_KEY"); 
        				form_data.put("dsls_user", "param_value"); 
        				form_data.put("mode3D", mode3D ? "1":"0");
        				try{
	        					// Gives the uploaded file a per-user name: a userId of 42 yields
	        					// DSLS3D_42.kml.
	        					final String userId=Viewer.userId;
	        					// The app property DSLS-Upload-URL names the upload server; the coded URL is its default.
	        					String url=viewer.getAppProperty("DSLS-Upload-URL");
	        					// The file bytes come from record 1, which writeToStore just
	        					// wrote; a failed read passes null.
	        					upload=new MultipartUpload(
	        							url!=null ? url : "http://203.0.113.10:8080/dsls/DslsUpload3D",
			            		        form_data,
			            		        "upload_field","DSLS3D_"+userId+".kml",
			            		        "text/xml",readFileBytes(1));
	        					
		        				byte[] result_bytes=upload.send();
		        			    // Decoded with the platform default charset. Only the printed copy
		        			    // is trimmed, so a reply of "OK" followed by a newline fails the
		        			    // equality test and is shown in brackets.
		        			    String result=(new String(result_bytes));
		        			    System.out.println("response: "+result.trim());
	        		            if(result.equals("OK")) { ris="OK"; viewer.showAlert("File uploaded "+ris); } else viewer.showAlert("File uploaded ["+result+"]");
        				}
        				catch(Exception ex){
        					System.out.println("error in uploading file");
        					viewer.showAlert("File uploaded "+ris);
        				}
        			}
        		}
        	}
        	catch(Exception ex) {
        		System.out.println("error in export");
        	}
        	// Ends the loop after one pass whether the export succeeded or failed.
        	running = false;
        }
    }
    
}
