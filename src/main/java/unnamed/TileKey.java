package unnamed;

/** Position of a map tile: x and y in tiles at zoom z (a tile spans 256 << z world units). */
public final class TileKey {
	public final int x, y, z;

	public TileKey(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public boolean equals(Object o) {
		return o instanceof TileKey && ((TileKey) o).x == x && ((TileKey) o).y == y && ((TileKey) o).z == z;
	}

	public int hashCode() {
		return (x * 31 + y) * 31 + z;
	}

	public String toString() {
		return x + "," + y + "," + z;
	}
}
