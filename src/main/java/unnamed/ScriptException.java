package unnamed;

/**
 * A script error of the interpreter (ScriptInterpreter) or of an external call.
 */
public final class ScriptException extends Exception {
	public ScriptException(String message) {
		super(message);
	}
}
