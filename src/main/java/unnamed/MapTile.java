package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A map tile: its PNG data, decoded image and RMS record. Serialised as the format byte, x, y, z,
 * then for 101 (a tile record) the data length and data, for 102 (an index entry) offset and count.
 */
public final class MapTile {
	public final TileKey dimensions;
	public byte[] data;
	public Image image;
	/** RMS record id, -1 = none; count is the data length stored there. */
	public int offset = -1, count;
	/** visible: being downloaded; dirty: being decoded. */
	public boolean visible, dirty;

	public MapTile(TileKey key) {
		dimensions = key;
	}

	/** format 0 reads either kind. */
	public MapTile(DataInputStream in, byte format) throws IOException {
		byte f = in.readByte();
		if (f != 101 && f != 102 || format != 0 && f != format) throw new IOException("bad tile format " + f);
		dimensions = new TileKey(in.readInt(), in.readInt(), in.readInt());
		if (f == 101) {
			data = new byte[in.readInt()];
			in.readFully(data);
		} else {
			offset = in.readInt();
			count = in.readInt();
		}
	}

	public void write(DataOutputStream out, byte format) throws IOException {
		out.writeByte(format);
		out.writeInt(dimensions.x);
		out.writeInt(dimensions.y);
		out.writeInt(dimensions.z);
		if (format == 101) {
			out.writeInt(data.length);
			out.write(data);
		} else {
			out.writeInt(offset);
			out.writeInt(count);
		}
	}

	public String toString() {
		return "MapTile[" + dimensions + "]";
	}
}
