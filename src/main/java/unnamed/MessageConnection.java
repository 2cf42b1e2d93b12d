/*
 * Sends and receives length-prefixed byte messages over a stream connection using two threads.
 * start() launches run(), which opens both streams, starts a writer thread that drains the outbox,
 * reports onOpened and then reads frames until closed. Each frame is five ASCII decimal digits
 * giving the body length, followed by the body. The closed flag and the outbox monitor are shared
 * by the threads: close() sets the flag, wakes the writer and shuts the streams and connection,
 * and each failure is reported to the listener after closing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;

public final class MessageConnection implements Runnable {
// -----------------------------------------------------------------------
// Fields
// -----------------------------------------------------------------------

private ConnectionListener listener;

/**
 * Pending messages keyed by message id; a second send with the same id before it is written
 * replaces the first, and Hashtable enumeration order means messages need not go out in send
 * order.
 */
private final Hashtable outbox = new Hashtable();

private StreamConnection connection;
private InputStream input;
private OutputStream output;

/**
 * Volatile so both loops see close() without taking a lock.
 */
private volatile boolean closed;

// -----------------------------------------------------------------------
// Constructor
// -----------------------------------------------------------------------

public MessageConnection(BufferPool bufferPool, StreamConnection connection, ConnectionListener listener) {
	this.connection = connection;
	this.listener = listener;
	closed = false;
	input = null;
	output = null;
}

// -----------------------------------------------------------------------
// Start the connection
// -----------------------------------------------------------------------

public final synchronized void start() {
	Thread thread = new Thread(this);
	thread.start();
}

// -----------------------------------------------------------------------
// Close the connection
// -----------------------------------------------------------------------

public final void close() 
{
	boolean wasClosed;
	// Test-and-set under the lock makes the shutdown below run at most once, even if the reader
	// and writer fail together.
	synchronized(this) { wasClosed = closed; closed = true; }
	if(!wasClosed) 
	{
		
		// Wakes a writer waiting on an empty outbox so it rechecks closed and exits.
		synchronized(outbox) { outbox.notify(); }
		
		if(output != null) 
		{
			try { 
				output.close(); 
				synchronized(this) { output = null; }
			} 
			catch(IOException e) {}
		}
		
		if(input != null) 
		{
			try { 
				input.close(); 
				synchronized(this) { input = null; }
			} 
			catch(IOException e) {}
		}
		
		if(connection != null) 
		{
			try { 
				connection.close();
				synchronized(this) { connection = null; }
			}
			catch(IOException e) {}
		}
	}
}

// -----------------------------------------------------------------------
// Add a message to the outbox
// -----------------------------------------------------------------------

public final void send(Integer messageId, byte[] bytes) {
	// Checked on the caller's thread, so an oversized message never reaches the writer.
	if(bytes.length > 65531) throw new IllegalArgumentException("Message too long: limit is 65531 bytes");
	synchronized(outbox) {
		outbox.put(messageId, bytes);
		outbox.notify();
	}
}

// -----------------------------------------------------------------------
// Clear all messages from the outbox
// -----------------------------------------------------------------------

public final void clearOutbox() 
{
	synchronized(outbox) { outbox.clear(); }
}

// -----------------------------------------------------------------------
// The async IO thread
// -----------------------------------------------------------------------

public final void run() 
{
	try
	{
		input = connection.openInputStream();
		output = connection.openOutputStream();
	
		// Create the write thread
		{
			Runnable writer = new Runnable() 
			{
				public final void run()
				{
					while(!closed)
					{
						synchronized(outbox)
						{
							// Writes one message per pass, so closed is rechecked between
							// messages.
							Enumeration enumeration = outbox.keys();
							if(enumeration.hasMoreElements())
							{
								Integer key = (Integer)enumeration.nextElement();
								byte[] value = (byte[])outbox.get(key);
								
								try 
								{
									writeFrame(output, value);
									// Removed only after a successful write; on failure the
									// message stays queued.
									outbox.remove(key);
									listener.onMessageSent();
								} 
								catch(IOException e) 
								{
									close();
									listener.onError(MessageConnection.this, e.getMessage());
								}
							}
							// Waits only when nothing is left; send() and close() both notify to
							// wake it.
							if(outbox.isEmpty())
							{
								try { outbox.wait(); } catch(InterruptedException e) { }
							}
						}
					}
				}
			};
			Thread thread = new Thread(writer);
			thread.start();
		}
		
		listener.onOpened();
	}
	catch(IOException e) 
	{
		close();
		listener.onOpenError(this, e.getMessage());
		return;
	}
	
	while(!closed) 
	{
		int length = 0;
		try 
		{
			byte[] header = new byte[5];
			readFully(input, header);
			length = parseLength(header);
			byte[] body = new byte[length];
			readFully(input, body);
			listener.onMessage(body);
		} 
		catch(IOException e) 
		{
			close();
			
			// Length zero means the failure came before a body length was read, such as end of
			// stream while waiting for a header, and is reported as a normal close; otherwise the
			// body was cut short and is reported as an error.
			if(length == 0) 
			{
				listener.onClosed(this);
			} 
			else 
			{
				listener.onError(this, e.getMessage());
			}
		}
	}
}

// -----------------------------------------------------------------------
// Utility functions for reading a message frame
// -----------------------------------------------------------------------

private static void readFully(InputStream in, byte[] bytes) throws IOException {
	int read = 0;
	while(read < bytes.length) {
		int n = in.read(bytes, read, bytes.length - read);
		if(n == -1) throw new IOException("Input stream closed");
		read += n;
	}
}

/**
 * Reads five ASCII digits, most significant first: "00123" gives 0, 0, 1, 12, 123. Non-digit bytes
 * are not checked.
 */
private static int parseLength(byte[] bytes) {
	int length = 0;
	for(int i = 0; i < 5; i++) {
		length *= 10;
		length += bytes[i] - '0';
	}
	return length;
}

// -----------------------------------------------------------------------
// Utility functions for writing a message frame
// -----------------------------------------------------------------------

private static void writeFrame(OutputStream out, byte[] bytes) throws IOException {
	if(bytes.length > 65531) throw new IllegalArgumentException("Message too long: limit is: 65531 bytes");
	byte[] frame = new byte[5 + bytes.length];
	encodeLength(bytes.length, frame);
	System.arraycopy(bytes, 0, frame, 5, bytes.length);
	out.write(frame);
	out.flush();
}

/**
 * Fills positions 4 down to 0, lowest digit first, so 123 becomes "00123"; any length up to 65531
 * fits in five digits.
 */
private static void encodeLength(int length, byte[] bytes) {
	for(int i = 4; i >= 0; i--) {
		bytes[i] = (byte)('0' + length % 10);
		length /= 10;
	}
}
}
