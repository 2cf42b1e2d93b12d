/*
 * A character reader over a named resource: it opens a ResourceStream and decodes its stream with
 * InputStreamReader's default encoding. Any error from opening propagates out of the constructor.
 */
package unnamed;

import java.io.InputStreamReader;

//***********************************************************************
// class ResourceStreamReader
//***********************************************************************
public final class ResourceStreamReader extends InputStreamReader {
//-- construction --------------------------------------------
	public ResourceStreamReader(String fileName) throws Exception
	{
		super((new ResourceStream(fileName)).stream);
	}
}
//***********************************************************************
// EOF ResourceStreamReader
//***********************************************************************
