/*
 * A Hashtable of String keys to String values with typed lookups and a binary form. writeTo emits
 * the entry count as an int, then each name and value as UTF strings; readFrom reads that layout
 * back, adding to entries already held. toBytes and load wrap these for byte arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyTable extends Hashtable{
	// Keys and values are both Strings; get() returns null for a missing key.
	public Object put(Object key, Object value){
		// The casts make a non-String key or value fail here with ClassCastException, so the
		// String casts in getValue and writeTo hold.
		return super.put((String)key, (String)value);
	}
	public final String getValue(String name) { 
		return (String)get(name); 
		
	}
	public final String get(String name, String defaultValue) { 
		String value = (String)get(name); 
		
		return (value != null) ? value : defaultValue; 
	}
	public final int getInt(String name, int defaultValue) {
		try { 
			// A missing name gives parseInt(null), which throws, so both absent and non-numeric
			// values yield defaultValue.
			return Integer.parseInt(getValue(name)); 
		} 
		catch(Exception e) { 
			return defaultValue; 
		}
	}
	public final synchronized byte[] toBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try { 
			writeTo(dos); 
		}
		catch(IOException e) { 
			// Writing to a ByteArrayOutputStream does not fail on I/O, so an IOException here is
			// treated as an internal error.
			throw new Error("Somehow got an IOException writing to a ByteArrayOutputStream: " + e); 
		}
		finally {
			try { dos.close(); } catch(Exception e) { }
			try { baos.close(); } catch(Exception e) { }
		}

		return baos.toByteArray();
	}
	public final synchronized void writeTo(DataOutput dest) throws IOException {
		
		dest.writeInt(size());

		for(Enumeration e = keys(); e.hasMoreElements(); ) 
		{
			String name = (String)e.nextElement();
			String value = getValue(name);
			dest.writeUTF(name);
			dest.writeUTF(value);
		}

	}
	public final synchronized void load(byte[] source) {
		ByteArrayInputStream bais = new ByteArrayInputStream(source);
		DataInputStream dis = new DataInputStream(bais);

		try { 
			readFrom(dis); 
		}
		catch(IOException e) { 
			// Truncated or malformed data becomes an IllegalArgumentException; entries read before
			// the failure stay in the table.
			throw new IllegalArgumentException("Exception reading data: " + e); 
		}
		finally {
			try { dis.close(); } catch(Exception e) { }
			try { bais.close(); } catch(Exception e) { }
		}
	}
	
	public final synchronized void readFrom(DataInput source) throws IOException 
	{
		int size = source.readInt();

		for(int i = 0; i < size; i++) 
		{
			String name = source.readUTF();
			String value = source.readUTF();
			// Names already present are overwritten; names missing from the data are kept.
			put(name, value);
		}

	}
}
