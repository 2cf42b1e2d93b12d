/*
 * Checks MessageQueue merging. Two type-19 messages with rectangles merge into one covering both
 * areas, and it is taken before the type-0 message queued between them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.tinyline.tiny2d.TinyRect;

import org.junit.Test;

public class MessageQueueTest {
	@Test
	public void queuedFrameMessagesMergeTheirAreas() throws Exception {
		MessageQueue queue = new MessageQueue();
		queue.enqueue(new Message(19, new TinyRect(0, 0, 10, 10)));
		queue.enqueue(new Message(0, null));
		queue.enqueue(new Message(19, new TinyRect(5, 20, 30, 25)));
		TinyRect area = (TinyRect) queue.take().payload;
		// The union of (0,0)-(10,10) and (5,20)-(30,25) has xmax 30 and ymax 25.
		assertEquals(30, area.xmax);
		assertEquals(25, area.ymax);
		assertEquals(0, queue.take().type);
	}
}
