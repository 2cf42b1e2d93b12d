package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

/**
 * One Bluetooth slot of Dpdl: a server (an SPP service, or an OBEX service that takes PUTs) that
 * accepts clients, or a client that finds a peer's SPP service and talks to it. A message on an SPP
 * link is an int length and that many bytes of UTF-8 text.
 */
public final class BluetoothStack {
	public static final UUID SPP = new UUID(0x1101);
	public static final UUID OBEX_PUSH = new UUID(0x1105);
	/** The address of the peer the last client reached. */
	private static String peer = "null";

	private boolean obex;
	private int mode, status, size;
	private Connection notifier;
	private StreamConnection link;
	private DataInputStream in;
	private DataOutputStream out;
	private Vector clients = new Vector();
	private String target = "", received = "null";

	public void open(boolean server, int discoveryMode, boolean authenticate, boolean authorize, boolean encrypt,
			boolean obex) throws Exception {
		this.obex = obex;
		mode = discoveryMode;
		LocalDevice local = LocalDevice.getLocalDevice();
		if (server) {
			local.setDiscoverable(discoveryMode);
			notifier = Connector.open((obex ? "btgoep" : "btspp") + "://localhost:" + (obex ? OBEX_PUSH : SPP)
					+ ";name=Dpdl;authenticate=" + authenticate + ";authorize=" + authorize + ";encrypt=" + encrypt);
		} else {
			String url = local.getDiscoveryAgent().selectService(SPP, encrypt ? ServiceRecord.AUTHENTICATE_ENCRYPT
					: authenticate ? ServiceRecord.AUTHENTICATE_NOENCRYPT : ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			if (url == null) {
				throw new IOException("no Bluetooth peer found");
			}
			link = (StreamConnection) Connector.open(url);
			in = link.openDataInputStream();
			out = link.openDataOutputStream();
			peer = RemoteDevice.getRemoteDevice(link).getBluetoothAddress();
		}
		status = 1;
	}

	public int getStatus() {
		return status;
	}

	public int getMode() {
		return mode;
	}

	public static String getName() {
		return peer;
	}

	/** Returns the number of bytes sent. */
	public int send(String data) throws IOException {
		byte[] b = data.getBytes("UTF-8");
		out.writeInt(b.length);
		out.write(b);
		out.flush();
		return b.length;
	}

	/** Waits for the next message; on an OBEX server, the last object put. */
	public String receive() throws IOException {
		if (obex) {
			return received;
		}
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		size = b.length;
		return new String(b, "UTF-8");
	}

	/** The bytes waiting to be received. */
	public int getBytes() throws IOException {
		return in.available();
	}

	/** The size of the last message received. */
	public int getSize() {
		return size;
	}

	public String getServerName() {
		try {
			return LocalDevice.getLocalDevice().getFriendlyName();
		} catch (Exception e) {
			return "null";
		}
	}

	public String getServerInfo() {
		try {
			return LocalDevice.getLocalDevice().getRecord(notifier).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false)
					+ " " + target;
		} catch (Exception e) {
			return "null";
		}
	}

	public String getAddress() {
		try {
			return LocalDevice.getLocalDevice().getBluetoothAddress();
		} catch (Exception e) {
			return "null";
		}
	}

	public int getClientCount() {
		return clients.size();
	}

	/** Waits for one client and returns the number connected. */
	public int connectClients() throws IOException {
		clients.addElement(obex ? ((SessionNotifier) notifier).acceptAndOpen(new ServerRequestHandler() {
			public int onPut(Operation op) {
				try {
					DataInputStream data = op.openDataInputStream();
					byte[] b = new byte[(int) op.getLength()];
					data.readFully(b);
					received = new String(b, "UTF-8");
					size = b.length;
					return ResponseCodes.OBEX_HTTP_OK;
				} catch (IOException e) {
					return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
				}
			}
		}) : ((StreamConnectionNotifier) notifier).acceptAndOpen());
		return clients.size();
	}

	/** Names the service the clients are served for; shown by getServerInfo. */
	public int setTarget(String service) {
		target = service;
		return 1;
	}

	/** Closes every client and the service; returns how many clients were closed. */
	public int disconnectClients() {
		int n = clients.size();
		try {
			for (int i = 0; i < n; i++) {
				((Connection) clients.elementAt(i)).close();
			}
			notifier.close();
		} catch (IOException e) {
			System.out.println("error closing Bluetooth clients");
		}
		clients.removeAllElements();
		status = 0;
		return n;
	}

	/** Closes a client's link (streams first: the link ends when they are closed too). */
	public void close() {
		try {
			if (link != null) {
				in.close();
				out.close();
				link.close();
			}
		} catch (IOException e) {
			System.out.println("error closing Bluetooth link");
		}
		status = 0;
	}
}
