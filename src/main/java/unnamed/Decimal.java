package unnamed;

/**
 * A decimal number kept in a long (the bits of a double; 0L is 0.0).
 */
public final class Decimal {
	public long value;

	public Decimal(String s) {
		value = parse(s);
	}

	public Decimal(long value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(d(value));
	}

	private static double d(long v) {
		return Double.longBitsToDouble(v);
	}

	private static long l(double d) {
		return Double.doubleToLongBits(d);
	}

	/** Empty or bad text throws NumberFormatException. */
	public static long parse(String s) {
		return l(Double.parseDouble(s.trim()));
	}

	public static long negate(long a) {
		return l(-d(a));
	}

	public static long add(long a, long b) {
		return l(d(a) + d(b));
	}

	public static long subtract(long a, long b) {
		return l(d(a) - d(b));
	}

	public static long multiply(long a, long b) {
		return l(d(a) * d(b));
	}

	public static long divide(long a, long b) {
		return l(d(a) / d(b));
	}

	public static long fromInt(int i) {
		return l(i);
	}

	/** Truncates: 122159.25 gives 122159. */
	public static int toInt(long a) {
		return (int) d(a);
	}

	/** Rounded to the given number of decimals, always with a '.'. */
	public static String formatFixed(long a, int digits) {
		long p = 1;
		for (int i = 0; i < digits; i++)
			p *= 10;
		long n = (long) Math.floor(Math.abs(d(a)) * p + 0.5);
		return (d(a) < 0 ? "-" : "") + n / p + "." + String.valueOf(p + n % p).substring(1);
	}

	public static String formatCoordinate(long a) {
		return formatFixed(a, 6);
	}

	public static long parseCoordinate(String s) {
		return parse(s);
	}
}
