package unnamed;

import java.util.Vector;

/** Pool of byte[] buffers: normal ones (a tile or a search reply) and large ones (the tile index). */
public final class BufferPool {
	private static final int SIZE = 32768, LARGE = 65536;
	private final Vector free = new Vector(), freeLarge = new Vector();

	public synchronized Object acquire() {
		return take(free, SIZE);
	}

	public synchronized Object acquireLarge() {
		return take(freeLarge, LARGE);
	}

	public synchronized void release(Object buffer) {
		(((byte[]) buffer).length == LARGE ? freeLarge : free).addElement(buffer);
	}

	private static Object take(Vector v, int size) {
		if (v.isEmpty()) return new byte[size];
		Object b = v.lastElement();
		v.removeElementAt(v.size() - 1);
		return b;
	}
}
