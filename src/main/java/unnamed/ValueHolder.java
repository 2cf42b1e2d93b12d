package unnamed;

/** Holds the last fix that GpsReceiver read. */
public final class ValueHolder {
	public Place value;
}
