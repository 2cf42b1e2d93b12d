/*
 * Reads bytes from the stream of a ResourceStream opened by file name. state is 1 after a
 * read-mode open, and -1 before any open or after close.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

//***********************************************************
// class ResourceFile
//***********************************************************
public final class ResourceFile {
	//++ members -------------------------------------------------
	private ResourceStream source = null;
	private InputStream stream = null;
	private int state;
	
	public ResourceFile()
	{
		this.state=-1;
	}
	
	public final void open(String fileName,int mode) throws IOException
	{
		// handle open-modes!
		if(mode==Connector.READ && state!=1)
		{
		    source=(new ResourceStream(fileName));
			stream=source.stream;
			state=1;
		}
		else
		{
			// Other modes, and a second read-mode open, also replace the stream but leave state as
			// it was, so with state -1 close will not close it.
			source=(new ResourceStream(fileName));
			stream=source.stream;
		}
	}
	
	public final void close() throws IOException
	{
		if(state==-1)return;
		stream.close();this.state=-1;
	}
	
	public final int read(byte[] buf,int ofs,int size) throws IOException
	{
		//-- the number of bytes read, or -1 at the end of the stream
		if(size==0)return 0;
		// The stream may deliver fewer than size bytes; the count it returns is passed on.
		return stream.read(buf,ofs,size);
	}
	public final void seek(int off)throws IOException
	{
		ResourceStream.seek();
	}
}
//***********************************************************
// EOF ResourceFile
//***********************************************************
