package unnamed;

/**
 * A value that is not in the form asked for, e.g. an attribute that holds no int.
 */
public class FormatException extends RuntimeException {

	public FormatException(String message) {
		super(message);
	}
}
