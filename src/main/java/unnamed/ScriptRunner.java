package unnamed;

import java.util.Vector;

/**
 * Holds a script's text lines and runs them through its interpreter (index).
 */
public class ScriptRunner {

	/**
	 * The index is given this stack, and the constructor hands it the same buffer, so both see one
	 * text.
	 */
	private ScriptInterpreter index = new ScriptInterpreter(this);
	private TextLines buffer = new TextLines();

	/**
	 * Default constructor.
	 */
	public ScriptRunner() {
		index.buffer = buffer;
	}

	/**
	 * Sets the buffer text to the given script.
	 */
	public final void setText(String text) {
		buffer.setText(text);
	}



	/**
	 * Resets the index and looks up the object over the whole buffer.
	 */
	public final Object runAll()
			throws ScriptException {
		index.reset();
		// The range is inclusive at both ends; an empty buffer gives lookup(0, -1).
		return index.run(0, buffer.size()  - 1);
	}

	/**
	 * Clears the buffer and resets the index.
	 */
	public final void clear() {
		buffer.clear();
		index.reset();
	}

	/**
	 * Looks up the object from just past the buffer's current index to its end,
	 * or over the whole buffer when the index is zero.
	 */
	public final Object runRest()
			throws ScriptException {
		if ( buffer.index == 0 ) {
			return runAll();
		}
		// The start skips the position at buffer.index itself.
		return index.run(buffer.index + 1, buffer.size()  - 1);
	}

	/**
	 * Returns the names of the variables the script declared.
	 */
	public final String[] getVariableNames() {
		return index.names;
	}

	/**
	 * Generates an exception indicating an unknown external resource was sought.
	 */
	public static Object throwUnknownExternal(String name)
			throws ScriptException {
		// Always throws; the Object return type lets callers write return
		// throwUnknownExternal(name).
		throw new ScriptException("Unrecognized External: " + name);
	}

	/**
	 * Throws a parsing exception.
	 */
	public static void throwUnrecognizedExternal(String name)
			throws ScriptException {
		throw new ScriptException("Unrecognized External: " + name);
	}

	/**
	 * Rejects every external reference by default.
	 */
	public Object resolveExternal(String path, Vector qualifiers )
			throws ScriptException {
		throwUnrecognizedExternal(path);
		// Never reached, because the call above always throws.
		return null;
	}
}
