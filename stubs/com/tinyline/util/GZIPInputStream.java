// Stand-in for TinyLine's com.tinyline.util.GZIPInputStream (the TinyLine SVG library is served by no registry);
// the inflating is handed to java.util.zip.
package com.tinyline.util;

import java.io.IOException;
import java.io.InputStream;

public class GZIPInputStream extends java.util.zip.GZIPInputStream {
	public GZIPInputStream(InputStream in) throws IOException {
		super(in);
	}
}
