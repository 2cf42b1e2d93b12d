package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//=====================================================================
//********************************************************************
// class RecordStoreManager
//********************************************************************
//=====================================================================
public final class RecordStoreManager 
{
	//-- members -----------------------------------------------------
	private RecordStore store=null;
	private Enumeration enumerator=null;
	/**
	 * Static and shared, replaced by each successful listing.
	 */
	private static String[] storeNames=new String[20]; 
	private static Vector filteredNames=new Vector();
	
//==================================================================
	public static Vector listStoreNamesWithPrefix(String filterName)
	{
		// get all recordstores with given prefix
		
		filteredNames=new Vector();
		boolean status1=true;
		try
		{
		    // On failure the old listing is kept but ignored, and an empty Vector is returned.
		    // Prefix matching is case-sensitive, and a null filter throws.
		    storeNames=RecordStore.listRecordStores();	
		}catch(Exception e){System.out.println("error in listing recordstores");status1=false;}
		
		System.out.println("applying filter:  "+filterName);
		// With no store at all the listing is null: no names.
		if(status1 && storeNames!=null)
		for(int i=0;i<storeNames.length;i++)
		{
			System.out.println("list_rs["+i+"]:"+storeNames[i]);
			String rs_entry=storeNames[i];
			System.out.println("rs_entry: "+rs_entry);
			// apply the given filter-string
			if(rs_entry.startsWith(filterName))filteredNames.addElement(storeNames[i]);
		}
		System.out.println("filtered done!!");
		return filteredNames;
	}
	
//==================================================================
	public final boolean openStore(String storeName)
	{
		// open the record-store with given name
		//----------------------------------------------------------------
		
		    try
		    {
			    // Opening with create set makes an empty store for a new name. A store already
			    // held is not closed here.
			    store=RecordStore.openRecordStore(storeName,true,RecordStore.AUTHMODE_ANY,true);
			 }
			  catch (Exception e) 
			  { 
				  System.out.println("error in opening data store");
				  return false;
			  }
			  if(store==null)return false;
			  else return true;
    }
//==================================================================
	public static boolean deleteStore(String storeName)
	{
	 
	    try
		  {
		    RecordStore.deleteRecordStore(storeName);
		  }
		  catch (Exception e)
		  {
			System.out.println("cannot delete Store");
			return false;
		  }
		return true;
	}
//==================================================================
	public final boolean closeStore()
	{
		// close the opened record-store
		//----------------------------------------------------------------
		
		    try
		    {
		     // Returns false when nothing is open; store is cleared only after a successful close.
		     if(store==null)return false;
			 store.closeRecordStore();
			 store=null;
			 return true;
		    }catch(Exception e){return false;}
	}
//==================================================================
	public final boolean addRecord(byte[] rawData)
	{
		// simply add the data to the end of the opened record-store
		//----------------------------------------------------------------
		
		    try
		    {
		     if(store==null)return false;
		     store.addRecord(rawData,0,rawData.length);
		     return true;
		    }catch(Exception e){return false;}
	}
//==================================================================
	public final boolean enumerateRecords()
	{
		// enumerates all records from the opened recordstore 
		//----------------------------------------------------------------
		
		    try
		    {
		     if(store==null)return false;
		     // In the order the records were written; later record changes are not reflected.
		     enumerator=recordsInOrder(store);
		     return true;
		    }catch(Exception e){return false;}
	}
//==================================================================
	public static Enumeration recordsInOrder(RecordStore rs) throws RecordStoreException
	{
		// the records in the order they were written: ascending ids, deleted ones skipped (MIDP
		// leaves the order of enumerateRecords open)
		//----------------------------------------------------------------
		Vector records=new Vector();
		for(int id=1;id<rs.getNextRecordID();id++)
			try{records.addElement(rs.getRecord(id));}catch(InvalidRecordIDException e){}
		return records.elements();
	}
//==================================================================
	public final String nextRecordString()
	{
		// get the next record as String or "null"
		//----------------------------------------------------------------
		
		if(enumerator!=null)
		try
		{
			// Three results: Java null when enumerateRecords never succeeded, the string "null" at
			// the end or on error, otherwise the record decoded with the default encoding.
			if(enumerator.hasMoreElements())
			{
			String sentence=new String((byte[])enumerator.nextElement());
			return sentence;
			}return new String("null");
		}
		catch(Exception e)
		{
			System.out.println("error in reading DataStore gps");
			return new String("null");
		}
	return null;	
	}
//==================================================================
	public final byte[] getRecordBytes(int recID)
	{
		// get the record by id
		//----------------------------------------------------------------
		if(store!=null)
			try
			{
				return store.getRecord(recID);
			}
			catch(Exception e)
			{
				System.out.println("error in getting record id: "+recID);
				return null;
			}
		return null;	
	}
//==================================================================
	public final int getNumRecords()
	{
		// returns the number of records in the opened recordstore
		//----------------------------------------------------------------
		
		    try
		    {
		     // -1 means no store is open or reading failed, distinct from 0 for an empty store.
		     if(store==null)return -1;
		      return store.getNumRecords();

		    }catch(Exception e){return -1;}
	}
//==================================================================
	public final boolean readRecordsToSink(KmlExporter kmlSink,int sampling,int from,int to)
	{
		// feeds the data-sink with the sampled records of the recordstore
		//----------------------------------------------------------------
	
		    try
		    {
			    if(store==null)return false;
			    byte[] buffer=new byte[1];
				
				try
			    {
					// The reference sentence is always fed first, before any record. If it fails
					// to parse, to stays -1 and the loop reads nothing.
					String startRef=new String(CalibrationStore.referenceGpsSentence);
					Place gpsRef=NmeaParser.parseSentence(startRef);
						kmlSink.addPoint(gpsRef);
				    if(to==-1)to=store.getNumRecords();
			    }
				catch(Exception e)
				{
					System.out.println("Error in reading reference gps data");
				}
				
				// sampling must be at least 1. With 10 records, from 1, sampling 3 and to -1, ids
				// 1, 4, 7 and 10 are read. Records of 0 or 1 byte are skipped, and a failing id is
				// logged and skipped.
				for(int i=from;i<=to;i+=sampling)
				{
					try
					{
					buffer=store.getRecord(i);	
				    if(buffer!=null && buffer.length>1)
				    {
				    	String sentence=new String(buffer);
				    	Place gpsItem=NmeaParser.parseSentence(sentence);
				    	kmlSink.addPoint(gpsItem);
				    }
					}
					catch(Exception e)
					{
						System.out.println("Data format error");
					}
				}
				return true;
		      }catch(Exception e){System.out.println("Error in opening RS: ");return false;}	
	}
//==================================================================
	public final Vector readRecordsAsList(int sampling,int from,int to)
	{
		// returns to a list of strings - the value of the recordstore (raw)
		//----------------------------------------------------------------
		
		Vector valueList=new Vector();
		// Returns null when no store is open or an outer error occurs. The first element is the
		// raw reference sentence.
		try
			{
				if(store==null)return null;
			    byte[] buffer=new byte[1];
				
				try
			    {
					String startRef=new String(CalibrationStore.referenceGpsSentence);
					valueList.addElement(startRef);
				    // With to -1 this becomes the record count (the newest id), the same bound as
				    // readRecordsToSink.
				    if(to==-1)to=store.getNumRecords();
			    }
				catch(Exception e)
				{
					System.out.println("Error in reading reference gps data");
				}
				
				for(int i=from;i<=to;i+=sampling)
				{
					try
					{
					buffer=store.getRecord(i);	
				    if(buffer!=null && buffer.length>1)
				    {
				    	String sentence=new String(buffer);
				    	valueList.addElement(sentence);
				    }
					}
					catch(Exception e)
					{
						System.out.println("Data format error");
					}
				}
				return valueList;
			}catch(Exception e){System.out.println("Error in opening RS: ");}
		return null;
	}
	
}
//=====================================================================
//********************************************************************
// EOF RecordStoreManager
//********************************************************************
//=====================================================================
