package unnamed;

/**
 * The Dpdl packet parser's error log.
 */
public final class Log {
	public static void logErrorAtLine(String message, int line) {
		System.out.println("Dpdl error at line " + line + ": " + message);
	}
}
