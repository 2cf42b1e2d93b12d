package unnamed;

/**
 * Parses NMEA sentences into Place objects.
 *
 */
public final class NmeaParser {
	
	/**  Current valid GPS fix */
	private static Place currentFix = null;
	/**
	 * Set by the first RMC sentence with status A and never cleared; GGA sentences return null
	 * until then.
	 */
	private static boolean fixValid = false;

	/**
	 * Parses one sentence (a line delimited by LF) and returns the Place found
	 * in the input string, if any
	 * 
	 * @param sentence a line of NMEA data
	 * @return a new position (if any), null otherwise
	 */
	public static Place parseSentence(String sentence) {
		
		Place result = null;
		// Fields are cut at each comma in turn; a sentence with fewer fields than read throws
		// StringIndexOutOfBoundsException to the caller.
		sentence = sentence.trim();

		if (sentence.startsWith("$GPRMC")) {
			
			// jump over $GPRMC,
			String rest = sentence.substring(sentence.indexOf(",") + 1);
			
			//1. GPS Pos Time
			int idx = rest.indexOf(",");
			String timeStr = rest.substring(0, idx);
			
			// 2. Status
			rest = rest.substring(idx + 1);
			idx = rest.indexOf(",");
			String statusStr = rest.substring(0, idx);
			
			// 3. Latitude
			rest = rest.substring(idx + 1);
			idx = rest.indexOf(",");
			String latStr = rest.substring(0, idx);
			
			// 4. Nord/Sued Richtung
			rest = rest.substring(idx + 1);
			idx = rest.indexOf(",");
			String nsStr = rest.substring(0, idx);
			
			// 5. Longitude
			rest = rest.substring(idx + 1);
			idx = rest.indexOf(",");
			String lonStr = rest.substring(0, idx);
			
			// 6. West/Ost
			rest = rest.substring(idx + 1);
			idx = rest.indexOf(",");
			String weStr = rest.substring(0, idx);
			
			// 7. Bodengeschwindigkeit
			rest = rest.substring(idx + 1);
			idx = rest.indexOf(",");
			String speedStr = rest.substring(0, idx);
			
			rest = rest.substring(idx + 1);
			
			long longitude = 0;
			long latitude = 0;
			long speed = 0;
			int timeSec = 0;
		
			// Empty coordinates leave longitude, latitude, speed and time at 0.
			if(lonStr.length() >0 && latStr.length() >0) {		
				
				longitude = parseCoordinate(lonStr, false );
				// Any hemisphere other than "E" (or "N" below), an empty one included, negates the
				// value.
				if (!weStr.equals("E")) {
					longitude = Decimal.negate(longitude);
		
				}
				
				latitude = parseCoordinate(latStr, true);
				if (!nsStr.equals("N")) {
					latitude = Decimal.negate(latitude);
		
				}
				
				try {
					speed = Decimal.parse(speedStr); 
				}
				
				catch(Exception e){
					System.out.println("error in parsing speed Double");
				}
				
				try {		
					timeSec = Decimal.toInt(Decimal.parse(timeStr));			
				}
			
				catch(Exception e){
					timeSec = 0;
					System.out.println("Error in parsing time span sec");
				}
			}
			
			// only a fix with status A is valid
								
			if (statusStr.equals("A")) {
				
				// valid GPS Fix
				currentFix = new Place(sentence, timeSec, lonStr, latStr,
						0, longitude, latitude, speed,weStr, nsStr);
				// Only status A replaces currentFix; any other status returns null and keeps the
				// earlier fix.
				result = currentFix;
				NmeaParser.fixValid = true;
				
			}	
		}
		
		else
			if (sentence.startsWith("$GPGGA")) {

				// jump over $GPGGA,
				String rest = sentence.substring(sentence.indexOf(",") + 1);
				
				//1. GPS Pos Time
				int idx = rest.indexOf(",");
				String timeStr = rest.substring(0, idx);
				
				// 2. Latitude
				rest = rest.substring(idx + 1);
				idx = rest.indexOf(",");
				String latStr = rest.substring(0, idx);
				
				// 3. Nord/Sued Richtung
				rest = rest.substring(idx + 1);
				idx = rest.indexOf(",");
				String nsStr = rest.substring(0, idx);
				
				// 4. Longitude
				rest = rest.substring(idx + 1);
				idx = rest.indexOf(",");
				String lonStr = rest.substring(0, idx);

				// 5. Ost/West Richtung
				rest = rest.substring(idx + 1);
				idx = rest.indexOf(",");
				String ewStr = rest.substring(0, idx);

				// 6.GPS Qualitaet
				rest = rest.substring(idx + 1);
				idx = rest.indexOf(",");
				String qualityStr = rest.substring(0, idx);
				
				// 7. Number of Satellites
				rest = rest.substring(idx + 1);
				idx = rest.indexOf(",");
				String satStr = rest.substring(0, idx);
								
				// 8.Horizontal Dilution of Precision
				rest = rest.substring(idx + 1);
				idx = rest.indexOf(",");
				String hdopStr = rest.substring(0, idx);

				// 9. Sealevel Altitude
				rest = rest.substring(idx + 1);
				idx = rest.indexOf(",");
				String slaltStr = rest.substring(0, idx);

				rest = rest.substring(idx + 1);
				
				// The satellite count stays 0 when the altitude fails to
				// parse, since that parse runs first.
				int satellites = 0;
					
				try {

					Decimal.parse(slaltStr);
					satellites = Integer.parseInt(satStr);
								
				}
			
				catch(Exception e){
					System.out.println("error in parsing sea level Double");
				}
				
				// Also returns null when the fix quality (sixth field) is "0", no fix.
				if (!NmeaParser.fixValid || qualityStr.equals("0")) {
					return null;
				}

				if (currentFix != null) {
					
					// modify the regional GPS Fix with Sealevel and satellite info
					currentFix.altitude = slaltStr;
					// The stored fix is changed in place, so a Place returned earlier for RMC sees
					// the new altitude and count too.
					currentFix.satellites = satellites;
				
					result = currentFix;
				}

			}

		return result;

	}

	/**
	 * Converts an NMEA coordinate ((d)ddmm.mmmm) into degrees.
	 * 
	 * @param coordinate
	 *            the coordinate
	 * @param latitude -- or longitude
	 * @return the decimal coordinate, 0 if it cannot be parsed
	 */
	private static long parseCoordinate(String coordinate, boolean latitude) {

		try {
			int degrees;
			// Latitude
			if (latitude) {
				// Latitude has two degree digits, longitude three: "4807.038" gives 48 + 7.038/60
				// = 48.1173, and "01131.000" gives 11 + 31/60 = 11.5167.
				degrees = Integer.parseInt(coordinate.substring(0, 2));
				coordinate = coordinate.substring(2);
			} else
			// Longitude
			{
				degrees = Integer.parseInt(coordinate.substring(0, 3));
				coordinate = coordinate.substring(3);
			}

			// real Minuten Value und 60 Min Multiplier
			long total = Decimal.parse(coordinate);
			long minutes = Decimal.divide(total, new Decimal("60.0").value);
			
			total = Decimal.fromInt(degrees);
			return Decimal.add(total, minutes);
		}

		catch (Exception e) {
			// Any parse failure yields 0, the same as a real zero coordinate.
			return 0;
		}
	}

}
