// Stand-in for the 3D/KML upload server that KmlExporter's "Upload 3D to web" posts to (MultipartUpload).
// It takes the multipart/form-data POST, keeps the file part "upload_field" (name and bytes) and answers "OK",
// or "NO FILE" when the post holds no such part. The app property DSLS-Upload-URL points the upload at it.
package upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class UploadServer implements HttpHandler {
	/** Name and content of the last file received. */
	public volatile String fileName;
	public volatile String fileText;

	/** Serves on 127.0.0.1:port (0 picks a free port); the upload URL is http://127.0.0.1:<port>/dsls/DslsUpload3D. */
	public static HttpServer start(int port, UploadServer handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081, new UploadServer());
		System.out.println("upload: http://127.0.0.1:" + server.getAddress().getPort() + "/dsls/DslsUpload3D");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
		String reply = "NO FILE";
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b >= 0) {
			for (String part : body.split("--" + type.substring(b + 9).trim())) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0 || part.indexOf("name=\"upload_field\"") < 0 || part.indexOf("name=\"upload_field\"") > head) continue;
				int f = part.indexOf("filename=\"");
				fileName = f < 0 ? null : part.substring(f + 10, part.indexOf('"', f + 10));
				fileText = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				reply = "OK";
			}
		}
		System.out.println("upload: " + reply + " " + fileName);
		byte[] out = reply.getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
