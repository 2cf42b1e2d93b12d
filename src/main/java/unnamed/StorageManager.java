/*
 * Manages three DpdlRecordStores: a primary store of records, a secondary store mapping names to
 * record ids, and a fragment store per script whose records each hold a record id and a size.
 * openFragmentStore must run before readFragmentIndex, which reads the fragment store it set.
 * readLatestRecord fetches the primary record named by the last index entry. The two allocate
 * methods build a Swapper from the index, keep it in the static currentAllocation and return its
 * regionOffsets. The static storageReady flag is shared by all instances.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

//=====================================================================
//********************************************************************
// class StorageManager
//********************************************************************
//=====================================================================
public class StorageManager extends DpdlCodec {

	//-- members -----------------------------------------------------
	public DpdlRecordStore primaryStore=null; 
	public DpdlRecordStore secondaryStore=null;
	public DpdlRecordStore fragmentStore=null;
	public static int storageReady=0;
	public static Swapper currentAllocation=null;
	//-- construction ------------------------------------------------
	//----------------------------------------------------------------
	public StorageManager()
	{
		// Stores are opened only while the static flag is still 0, that is, before any instance
		// has succeeded.
		if(storageReady==0)
		{
		    allocateStores();
		    System.out.println("-->  status Storage UP: "+(new Boolean(isStorageReady())).toString());
		}
	}
	//-- initializing ------------------------------------------------
	//----------------------------------------------------------------
	public final void allocateStores()
	{
		try
		{
			primaryStore=(new DpdlRecordStore()).open(primaryKey,true);
			secondaryStore=(new DpdlRecordStore()).open(secondaryKey,true);
			System.out.println("ROM-Storage allocated..");
			// Set only after both opens succeed. If the secondary open fails, primaryStore stays
			// set and the flag is 0.
			storageReady=1;
		}
		catch(Exception e){System.out.println("unable to allocate Dpdl-data store...");storageReady=0;}
	}
	//-- public functionality ----------------------------------------
	//----------------------------------------------------------------
	public final void openFragmentStore(String rsName)
	{
		try
		{
		    // The store name is fragmentsTag followed by the String hash code; for example "a"
		    // gives 97, so the name is fragmentsTag + "97". Names with equal hash codes share one
		    // store, and negative codes keep their minus sign.
		    int type=rsName.hashCode(); // calculate the hash-code for the Service-ID
		    String typeStr=fragmentsTag+type;
		    // On failure the previous fragmentStore stays in place.
		    fragmentStore=(new DpdlRecordStore()).open(typeStr,true);
		}
		catch(Exception e){System.out.println("couldn't allocate FragmentStore");}
	}
	//----------------------------------------------------------------
	// get the fragment-index for the dpdl-code
	//----------------------------------------------------------------
	public final Vector readFragmentIndex()
	{
		// Stays null if the enumeration fails before the Vector is made, such as when no fragment
		// store is open. A later failure returns the entries read so far.
		Vector indexVec=null;
		try
		{
			RecordEnumeration fragmentRec=fragmentStore.enumerateRecords();
			fragmentStore.reset();
			indexVec=new Vector();
			while(fragmentRec.hasNextElement())
		    {
				int fragmentID=fragmentRec.nextRecordId();
				InputStream iStream = new ByteArrayInputStream(fragmentStore.getRecord(fragmentID));
		        DataInputStream dataIn = new DataInputStream(iStream);
		        // extract the data-fields from stream
		        
		        int recId=dataIn.readInt();
		        // Each fragment record is read as two big-endian 4-byte ints: the record id, then
		        // the size.
		        int size=dataIn.readInt();
		        Vector par=new Vector();
		        par.addElement(new Integer(recId));
		        par.addElement(new Integer(size));
		        // Each entry is a two-element Vector of [record id, size], in enumeration order.
		        indexVec.addElement(par);
		    } 
			
		  }
		  catch (Exception e) 
		  { 
			  System.out.println("unable to open RecordStore");
			  System.out.println(e);
			  e.printStackTrace();
		  }
		 return indexVec;
	}
	public static boolean isStorageReady()
	{
		if(storageReady==1)
		return true;
		return false;
	}
	public final int findRecordIdByName(String recordName)
	{
		// 0 is returned when no record has the name or when reading fails.
		int id=0;
		try
		{
			RecordEnumeration primRec=secondaryStore.enumerateRecords();
			while(primRec.hasNextElement())
		    {
				int recordID=primRec.nextRecordId();
		        InputStream iStream = new ByteArrayInputStream(secondaryStore.getRecord(recordID));
		        DataInputStream dataIn = new DataInputStream(iStream);
		        // extract the data-fields from stream
		        String name=dataIn.readUTF();
		        // Secondary records hold a length-prefixed UTF name followed by an int id, and the
		        // first match wins.
		        if(name.equals(recordName))
		        {
		        	id=dataIn.readInt();
		        	break;
		        }
		        
		    } 
			
		  }
		  catch (Exception e){System.out.println("unable to open RecordStore");}
		  return id;
	}
	public final byte[] readLatestRecord(String tclScript)
	{
		openFragmentStore(tclScript);
	    Vector indexList=readFragmentIndex();
	    // An empty or unreadable index gives null, as a failed read below does.
	    if(indexList==null||indexList.size()==0) return null;
	    int count=indexList.size();
	    // The last entry in enumeration order is taken as the latest.
	    Vector curItem=(Vector)indexList.elementAt(count-1);
	    int tclSize=((Integer)curItem.elementAt(1)).intValue();
	    // The first field of the last index entry (as readFragmentIndex reads it) is the record id
	    // looked up in the primary store.
	    int recordID=((Integer)curItem.elementAt(0)).intValue();
	    byte[] items=null;
	    try
	    {
	    	// A failed lookup leaves items null.
	    	items=primaryStore.getRecord(recordID);
	    }
	    catch(Exception e)
		{
		 System.out.println("unable to open RecordStore");
		 System.out.println(e);;
		 e.printStackTrace();;
		}
		return items;
	}
	
	//----------------------------------------------------------------
	// opens the fragment store of the script and creates a new allocation from its index
	//----------------------------------------------------------------
	public final int[] allocateRecords(String tclScript,StringStack listSpec,String[] tclItems,Vector usedItems)
	{
		openFragmentStore(tclScript);
	    Vector indexList=readFragmentIndex();   
	    // indexList is passed on as read, null included.
	    currentAllocation=new Swapper(tclScript,listSpec,tclItems,usedItems,indexList);
	    return currentAllocation.regionOffsets;
	}
	
	public final int[] allocateChunks(String service_allocation,StringStack listSpec,String[] chunks,Vector usedItems)
	{
		// map the serviceID to the recordstoreID
		int recID=findRecordIdByName(service_allocation);
		System.out.println("alloc Recordstore ID: "+recID);
		openFragmentStore(service_allocation);
	    Vector indexList=readFragmentIndex();
	    currentAllocation=new Swapper(service_allocation,listSpec,chunks,usedItems,indexList);
	    System.out.println("service_allocation RS: "+service_allocation);
	    // Chunks are processed in array order after the Swapper is built.
	    for(int i=0;i<chunks.length;i++)
	    {
	    	System.out.println("processing chunk: "+chunks[i]);
	    	currentAllocation.processChunk(chunks[i]);
	    }
	    return currentAllocation.regionOffsets;
	}
	
}
//=====================================================================
//********************************************************************
// EOF StorageManager
//********************************************************************
//=====================================================================
