package unnamed;

import javax.microedition.lcdui.Image;

public final class TileLoader {
// -----------------------------------------------------------------------
// State
// -----------------------------------------------------------------------

private final AppContext state;
private final TileCache cache;

// -----------------------------------------------------------------------
// Constructor
// -----------------------------------------------------------------------

public TileLoader(AppContext appContext)
{
	state = appContext;
	cache = appContext.tileCache;
}

// -----------------------------------------------------------------------
// Get a specific tile, if cached, or else initiate a load, it will be there next time
// -----------------------------------------------------------------------

public final MapTile getTile(TileKey key) 
{
	// Check for the tile
	MapTile tile;
	synchronized(cache)
	{
		tile = cache.getTile(key);
		
		// If not found, create it - it will be loaded by the code below
		if(tile == null)
		{
			tile = new MapTile(key);
			cache.putTile(tile);
		}
	}
	final MapTile current = tile;
	
	// Queue the next action for the tile.
	// If the data is not cached, we send it to the download queue,
	// else if the image is not decoded, we queue it for decoding.
	// If it is already loaded, we return it.
	final int generation = state.mapCanvas.generation;
	Runnable action;
	AsyncJobQueue queue;
	
	if(needsDownload(current)) 
	{
		queue = state.downloadQueue;
		action = new Runnable() 
		{
			public final void run() 
			{
				if(state.mapCanvas.generation != generation) 
				{
					return;
				}
				if(needsDownload(current)) 
				{
					downloadTile(current);
				}
			}
		};
	}
	else if(current.image == null) 
	{
		queue = state.decodeQueue;
		action = new Runnable() 
		{
			public final void run() 
			{
				if(state.mapCanvas.generation != generation) 
				{
					return;
				}
				if(current.data == null) 
				{
					cache.loadFromRms(current);
				}
				decodeTile(current);
			}
		};
	}
	else 
	{
		return current;
	}
	
	queue.addJob(action);
	
	return current;
}

// -----------------------------------------------------------------------
// Decide whether a particular tile needs downloading
// -----------------------------------------------------------------------

private boolean needsDownload(MapTile tile) 
{
	// If the tile has no data...
	return tile.data == null 
		
		// And it is not provisioned in the RMS...
		&& tile.recordId == -1
		
		// And it is not being downloaded...
		&& !tile.downloading
		
		// And we are not in offline mode..
		&& state.online;
}

// -----------------------------------------------------------------------
// download a specific map tile
// -----------------------------------------------------------------------

private void downloadTile(MapTile tile) 
{
	// Check the tile is not already being loaded
	// (NB: we need to check again, as it might have changed before being removed from the queue)
	synchronized(tile) { if(!needsDownload(tile)) return; tile.downloading = true; }
	state.mapCanvas.repaint();
	
	try
	{
		// Acquire a download buffer
		byte[] packet = (byte[])state.buffers.acquire();
		
		try
		{
			// Download the tile into the buffer
			String params = "&tx=" + tile.key.x + "&ty=" + tile.key.y + "&tz=" + tile.key.z;
			int length = state.fetch("maptile", params, packet, "MAPTILE");
			// Set the tile's data to a new array of the returned length
			byte[] data = new byte[length];
			System.arraycopy(packet, 0, data, 0, length);
			tile.data = data;
		}
		finally
		{
			state.buffers.release(packet);
		}
		
		cache.putTile(tile);
	}
	catch(Exception e) 
	{
		// If an error occurs, switch to offline mode until the user indicates otherwise.
		state.online = false;
		state.showError("An error occured while downloading a map tile. Switching to offline mode.", e);
		return;
	}
	finally 
	{
		// Mark the download as finished
		synchronized(tile) 
		{
			tile.downloading = false;
		}
		state.mapCanvas.repaint();
	}
}

// -----------------------------------------------------------------------
// Decode a map tile's image
// -----------------------------------------------------------------------

private void decodeTile(MapTile tile) 
{
	// Check the tile's image is not decoded or being decoded
	synchronized(tile) { if(tile.image != null || tile.decoding || tile.data == null) return; tile.decoding = true; }
	
	try 
	{
		state.mapCanvas.repaint();
		tile.image = Image.createImage(tile.data, 0, tile.data.length);
		cache.putTile(tile);
	} 
	catch(Exception e) 
	{
		// Report the error to the user
		state.showError("An error occured while decoding a map tile image. This may be caused by memory fragmentation, which can only be fixed by restarting the program.", e);
		// Remove the tile from the cache - otherwise, this tile's data will be treated as non-existent
		cache.removeTile(tile);
		return;
	}
	finally 
	{
		// Signal that decoding is no longer going on, even when an error occured
		synchronized(tile) 
		{
			tile.decoding = false;
		}
		state.mapCanvas.repaint();
	}
}
}
