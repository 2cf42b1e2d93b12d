/*
 * Builds a multipart/form-data body in memory and POSTs it over an HttpConnection, then reads the
 * whole reply body back as bytes. Each entry of fields becomes a text part, followed by one file
 * part that carries data under fileField and fileName. The connection is closed in every case,
 * even when writing or reading throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Posts form fields and one file as multipart/form-data and returns the reply body. */
public final class MultipartUpload {
	private String url;
	private Hashtable fields;
	private String fileField;
	private String fileName;
	private String mimeType;
	private byte[] data;

	public MultipartUpload(String url, Hashtable fields, String fileField, String fileName, String mimeType, byte[] data) {
		this.url = url;
		this.fields = fields;
		this.fileField = fileField;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.data = data;
	}

	public final byte[] send() throws Exception {
		// The boundary comes from the current time on each call. It must not occur inside any
		// field value or the data, or the receiver would split the body there.
		String boundary = "----DSLS" + System.currentTimeMillis();
		StringBuffer head = new StringBuffer();
		for (Enumeration e = fields.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(key)
					.append("\"\r\n\r\n").append(fields.get(key)).append("\r\n");
		}
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
				.append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: ").append(mimeType).append("\r\n\r\n");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(head.toString().getBytes());
		// With null data the file part is still sent, with an empty body.
		if (data != null)
			body.write(data);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes());
		byte[] bytes = body.toByteArray();

		HttpConnection c = (HttpConnection) Connector.open(url);
		try {
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Content-Length counts the finished body, which is why the body is fully built before
			// the connection opens.
			c.setRequestProperty("Content-Length", String.valueOf(bytes.length));
			OutputStream out = c.openOutputStream();
			out.write(bytes);
			out.close();
			InputStream in = c.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int ch; (ch = in.read()) != -1;)
				reply.write(ch);
			in.close();
			return reply.toByteArray();
		} finally {
			c.close();
		}
	}
}
