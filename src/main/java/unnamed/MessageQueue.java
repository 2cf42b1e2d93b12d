package unnamed;

import com.tinyline.tiny2d.TinyRect;

//==================================================================
// class MessageQueue
// thread-safe message processing
//==================================================================
public final class MessageQueue 
{
	private Message head;

//------------------------------------------------------------------
	public MessageQueue()
	{
		head=null;
	}
	
//------------------------------------------------------------------
	public final synchronized void clear()
	{
		// Drops pending messages without dispatching them; waiting takers keep waiting.
		head=null;
	}
//------------------------------------------------------------------
	public final synchronized Message take() throws InterruptedException //waits for new messages
	{
		// Looping on wait guards against spurious wakeups and against another taker emptying the
		// queue first.
		while(head==null) 
			wait(); 

		Message m=head;
		head=head.next;
		return m;
	}
	
//------------------------------------------------------------------
	public static void dispatch(Message m) 
	{
		// Dispatch runs on the caller's thread without the queue lock. Messages with no target are
		// dropped.
		if(m!=null)
		{
			SvgViewer c=m.target;
			if(c!=null)
				c.dispatchMessage(m); 
		}
	}

//------------------------------------------------------------------
	public final synchronized void enqueue(Message m) 
	{		// a queued message of type 19 absorbs the rectangle of a new one of the same type
		// FIFO order. A new type-19 message grows the first queued type-19 rectangle in place and
		// is discarded without a notify, since the queue is already non-empty.
		if(head!=null) 
		{ // there is a Queue
			Message h = head;
			while(true) 
			{	if(h.type == m.type && h.type == 19) 
				{ // combine into h:
					((TinyRect)h.payload).union((TinyRect)m.payload);
					return;
				}
				if(h.next==null) 
				{ // looked at all messages in List
					// m keeps its own next link, so it must be null on entry or the chain after m
					// joins the queue.
					h.next=m;
					break;
				}
				h=h.next; // look at next message in Queue
			}
		}
		else head=m;
		// Wakes every waiting taker; each message still goes to only one.
		notifyAll(); 	// inform the takers
	}

//==================================================================
}
