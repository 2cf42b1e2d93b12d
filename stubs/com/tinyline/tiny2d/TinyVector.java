// Stand-in for TinyLine's com.tinyline.tiny2d.TinyVector (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** A growable array whose data and count callers read and write directly. */
public class TinyVector {
	public Object[] data;
	public int count;

	public TinyVector(int capacity) {
		data = new Object[Math.max(capacity, 1)];
	}

	public void addElement(Object o) {
		if (count == data.length) {
			Object[] d = new Object[count * 2];
			System.arraycopy(data, 0, d, 0, count);
			data = d;
		}
		data[count++] = o;
	}

	public int indexOf(Object o, int from) {
		for (int i = from; i < count; i++)
			if (data[i] == o) return i;
		return -1;
	}
}
