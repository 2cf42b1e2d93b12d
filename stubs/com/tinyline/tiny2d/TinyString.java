// Stand-in for TinyLine's com.tinyline.tiny2d.TinyString (the TinyLine SVG library is served by no registry).
package com.tinyline.tiny2d;

/** A string as exactly its characters. */
public class TinyString {
	public char[] data;

	public TinyString(char[] data) {
		this.data = data;
	}

	public int indexOf(int ch, int from) {
		for (int i = Math.max(from, 0); i < data.length; i++)
			if (data[i] == ch) return i;
		return -1;
	}

	public TinyString substring(int from) {
		char[] c = new char[data.length - from];
		System.arraycopy(data, from, c, 0, c.length);
		return new TinyString(c);
	}
}
