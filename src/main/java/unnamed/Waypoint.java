package unnamed;

/** A named point; longitude and latitude follow Place's slots (Decimal longs). */
public final class Waypoint {
	public String name;
	public long longitude;
	public long latitude;

	public Waypoint(String name, long longitude, long latitude) {
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
