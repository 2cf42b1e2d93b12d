package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Stores the application settings.
 * 
 */

public final class Settings {
	
	/**
	 * Set only by the constructor, so a Settings must be created before any static accessor; if
	 * getInstance threw, it stays null.
	 */
	private static SettingsStore settings;
	
	public Settings(MIDlet midlet)
	{
		try {
			settings = SettingsStore.getInstance(midlet);
		} catch (Exception ex) {
			System.err.println("Error while allocating class: " + ex.toString());
		}
	}

	/**
	 * Returns the export path, "E:/" if none is set.
	 * 
	 * @return
	 */
	public static String getExportPath()
	{
		// An empty stored path also falls back to "E:/".
		String result = settings.getString("exportpath", "");	
		if(result.length()==0)
			result = "E:/";	
		return result;
	}

	public static void setExportPath(String path)
	{
		settings.putString("exportpath", path);
		try {
			// Every setter saves at once; a failed save is only printed and the value stays set in
			// memory.
			settings.save(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Returns the configured GPS device
	 * 
	 * @return
	 */
	public static String getGpsDevice()
	{
		String s = "";
		s = settings.getString("gpsdevice", s);
		return s;
	}
	
	public static void setGpsDevice(String s)
	{
		settings.putString("gpsdevice", s);
		try {
			settings.save(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the stored waypoints. Each line of the stored text holds
	 * longitude|latitude|name.
	 * 
	 * @return
	 */
	public static Vector getWaypoints() {

		String data = settings.getString("waypoints_data", "");
		if (data.length() == 0)
			return new Vector();

		Vector waypoints = new Vector();
		String[] coordinates = StringSplitter.splitString(data, "\n");

		for (int i = 0; i < coordinates.length; i++) {

			String line = coordinates[i];
			String[] wp = StringSplitter.splitString(line, "|");

			// Lines with fewer than three fields are skipped; the name is the rest of the line,
			// "|" included.
			if (wp.length >= 3) {
				String lonString = wp[0];
				String latString = wp[1];
				String extra = line.substring(lonString.length() + latString.length() + 2);

				long lon = Decimal.parse(lonString);
				long lat = Decimal.parse(latString);
				Waypoint p = new Waypoint(extra, lon, lat);
				waypoints.addElement(p);
			}
		}
		return waypoints;
	}
	
	
	/**
	 * Stores the waypoints, one longitude|latitude|name line each.
	 * 
	 * @param wayPoints
	 */
	public static void setWaypoints(Vector wayPoints) {

		String s = "";
		Enumeration e = wayPoints.elements();
		while (e.hasMoreElements()) {
			Waypoint w = (Waypoint) e.nextElement();

			String theLng = new Decimal(w.longitude).toString();
			String theLat = new Decimal(w.latitude).toString();

			// A line break in the name is written as a space, so the waypoint stays one line.
			s = s + theLng + "|" + theLat + "|" + w.name.replace('\n', ' ') + "\n";
		}

		settings.putString("waypoints_data", s);
		try {
			settings.save(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	public static int getRecConfig()
	{
		// Defaults to 10 when nothing is stored.
		return settings.getInt("recconfig", 10);		
	}
	
	public static void setRecConfig(int value)
	{
		settings.putInt("recconfig", value);
		try {
			settings.save(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
