package unnamed;

/**
 * A script error of the interpreter (TagIndex) or of an external call.
 */
public final class ScriptException extends Exception {
	public ScriptException(String message) {
		super(message);
	}
}
