/*
 * Keeps the map calibration in static fields, which start from built-in defaults, and persists it
 * as six string records in the record store "dsls_Calib". loadCalibration opens the store without
 * creating it and reads records 1 to 6. It keeps the first record as the reference GPS sentence
 * and parses the other five as integers. saveCalibration creates the store if needed, overwrites
 * or appends the six records, closes the store and reloads, so the fields follow the store. Both
 * methods share the calibStore handle and the calibParams scratch array, of which six slots are
 * used.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

//=====================================================================
//********************************************************************
// class CalibrationStore
//********************************************************************
//=====================================================================
public class CalibrationStore {
	//-- members -----------------------------------------------------
	public static String referenceGpsSentence="$GPRMC,122159.25,A,4633.2645,N,01151.1996,E,0.00,0.00,010407,,,A*5";
	public static int mapOriginX=381;
	public static int mapOriginY=158;
	public static int longitudeScale=4096;
	public static int latitudeScale=2048;
	public static int mapRotation=125; 
	private static RecordStore calibStore=null;
	private static String[] calibParams=new String[7];
	
	public static boolean loadCalibration()
	{
		//-- returns true if reference-file was successfully opened
		//----------------------------------------------------------------
		
		    try
		    {
		    	System.out.println("loading calibration...");
			    // The false argument stops creation, so with no store the open throws, false is
			    // returned and the default values stay.
			    calibStore=RecordStore.openRecordStore("dsls_Calib",false,RecordStore.AUTHMODE_ANY,true);
			    
			 }
			  catch (Exception e) 
			  { 
				  System.out.println("no reference data store"); 
				  return false;
			  }
			 if(calibStore==null)
			 return false;
				 try
				 {
				     for(int i=0;i<6;i++)
				     {
				    	// Record ids start at 1, so slot i comes from id i+1. A missing or
				    	// unreadable record jumps to the outer catch and returns false.
				    	calibParams[i]=new String(calibStore.getRecord(i+1));
				    	System.out.println("calib param "+(i+1)+" : "+calibParams[i]);
				     }
					 referenceGpsSentence=calibParams[0].trim();
				     try
				     {
				    	// Fields are assigned one by one, so a bad number stops the rest. If
				    	// record 4 does not parse, mapOriginX and mapOriginY take the new values,
				    	// the last three keep their old ones, and true is still returned.
				    	mapOriginX=Integer.parseInt(calibParams[1].trim());
				    	mapOriginY=Integer.parseInt(calibParams[2].trim());
				    	longitudeScale=Integer.parseInt(calibParams[3].trim());
				    	latitudeScale=Integer.parseInt(calibParams[4].trim());
				    	mapRotation=Integer.parseInt(calibParams[5].trim());
				     }catch(Exception e)
				     {
				    	 System.out.println("error while parsing paramm");  
				     }
				     
				     calibStore.closeRecordStore();
				 }
				 catch(Exception e)
				 {
					 System.out.println("no reference data store");
					 return false;
				 }
		return true;
    }
	//----------------------------------------------------------------
	public static boolean saveCalibration(String gpsSentence,String originX,String originY,String lonScale,String latScale,String rotation)
	{
		//-- returns true if reference-file was successfully opened and written
		//----------------------------------------------------------------
		
		    try
		    {
				// Here true creates the store, so a first save starts with zero records.
				calibStore=RecordStore.openRecordStore("dsls_Calib",true,RecordStore.AUTHMODE_ANY,true);
				
			 }
			  catch (Exception e) 
			  { 
				  System.out.println("error in opening reference data store"); 
				  return false;
			  }
			 if(calibStore==null)
			 return false;
				 try
				 {
					 calibParams[0]=gpsSentence;
				     try
				     {
				    	calibParams[1]=originX;
				     	calibParams[2]=originY;
				     	calibParams[3]=lonScale;
				     	calibParams[4]=latScale;
				     	calibParams[5]=rotation;
				    	byte[]inBuf=null;
				    	// Exactly six records means ids 1 to 6 are overwritten in place. Any other
				    	// count, such as zero for a new store, appends six records.
				    	if(calibStore.getNumRecords()==6)
				    	{
				    	int i=1;
				    	 for(int k=0;k<6;k++)
						 {
							 // getBytes here and new String(byte[]) in loadCalibration both use
							 // the platform default encoding.
							 inBuf=calibParams[k].getBytes();
							 calibStore.setRecord(i,inBuf,0,inBuf.length);
							 i++;
						 }
				    	}
				    	else
				    	{
				         for(int k=0;k<6;k++)
				         {
						     inBuf=calibParams[k].getBytes();
						     calibStore.addRecord(inBuf,0,inBuf.length);
				         }
				    	}
				         calibStore.closeRecordStore();
				         // Reloads after closing so the static fields match what was written. Its
				         // result is ignored; an error in this block closes the store and returns
				         // false.
				         loadCalibration();
				     }catch(Exception e)
				     {
				    	 System.out.println("error while saving param");
				    	 try{calibStore.closeRecordStore();}catch(Exception e2){}
				    	 return false;
				     }
					 
				 }
				 catch(Exception e)
				 {
					 System.out.println("error in opening reference data store");
					 return false;
				 }
		return true;
    }
	
}
//***********************************************************
// EOF CalibrationStore
//***********************************************************
