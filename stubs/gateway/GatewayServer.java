// Stand-in for the map gateway, the HTTP server behind dsls.Viewer's "Connect to Google Gateway..."
// (AppContext.fetch). It answers cmd=maptile with a 256x256 PNG drawn from tx,ty,tz and cmd=search
// with three result lines "<x> <y> <label>\n" near x,y, labelled with the query q.
package gateway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class GatewayServer implements HttpHandler {
	/** Serves on 127.0.0.1:port (0 picks a free port); the gateway URL is http://127.0.0.1:<port>/cgi-bin/dslslive.php. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new GatewayServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("gateway: http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/dslslive.php");
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
		}
		byte[] body;
		int status = 200;
		if ("maptile".equals(q.get("cmd"))) {
			int x = Integer.parseInt(q.get("tx")), y = Integer.parseInt(q.get("ty")), z = Integer.parseInt(q.get("tz"));
			BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB((x * 7 + y * 13 + z * 3) % 32 / 32f, 0.3f, 1f)));
			g.fillRect(0, 0, 256, 256);
			g.setColor(Color.DARK_GRAY);
			g.drawRect(0, 0, 255, 255);
			g.drawString(x + "," + y + " z" + z, 8, 20);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
		} else if ("search".equals(q.get("cmd"))) {
			int x = Integer.parseInt(q.get("x")), y = Integer.parseInt(q.get("y"));
			String label = q.get("q").trim();
			StringBuilder lines = new StringBuilder();
			for (int i = 1; i <= 3; i++) lines.append(x + i * 300).append(' ').append(y - i * 200).append(' ').append(label).append(' ').append(i).append('\n');
			body = lines.toString().getBytes("ISO-8859-1");
		} else {
			status = 400;
			body = "unknown cmd".getBytes("ISO-8859-1");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
