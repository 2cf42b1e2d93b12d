package unnamed;

/**
 * A script error of the interpreter (TagIndex) or of an external call.
 */
public final class ParseException2 extends Exception {
	public ParseException2(String message) {
		super(message);
	}
}
