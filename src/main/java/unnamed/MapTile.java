package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A map tile: its PNG data, decoded image and RMS record. Serialised as the format byte, x, y, z,
 * then for 101 (a tile record) the data length and data, for 102 (an index entry) recordId and storedLength.
 */
public final class MapTile {
	public final TileKey key;
	public byte[] data;
	public Image image;
	/** RMS record id, -1 = none; storedLength is the data length stored there. */
	public int recordId = -1, storedLength;
	public boolean downloading, decoding;

	public MapTile(TileKey key) {
		this.key = key;
	}

	/** format 0 reads either kind. */
	public MapTile(DataInputStream in, byte format) throws IOException {
		byte f = in.readByte();
		if (f != 101 && f != 102 || format != 0 && f != format) throw new IOException("bad tile format " + f);
		key = new TileKey(in.readInt(), in.readInt(), in.readInt());
		if (f == 101) {
			data = new byte[in.readInt()];
			in.readFully(data);
		} else {
			recordId = in.readInt();
			storedLength = in.readInt();
		}
	}

	public void write(DataOutputStream out, byte format) throws IOException {
		out.writeByte(format);
		out.writeInt(key.x);
		out.writeInt(key.y);
		out.writeInt(key.z);
		if (format == 101) {
			out.writeInt(data.length);
			out.write(data);
		} else {
			out.writeInt(recordId);
			out.writeInt(storedLength);
		}
	}

	public String toString() {
		return "MapTile[" + key + "]";
	}
}
