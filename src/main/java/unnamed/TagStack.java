package unnamed;

import java.util.Vector;

/**
 * Holds names in a text buffer and looks up objects for them through a tag index.
 */
public class TagStack {

	/**
	 * The index is given this stack, and the constructor hands it the same buffer, so both see one
	 * text.
	 */
	private TagIndex index = new TagIndex(this);
	private TextLines buffer = new TextLines();

	/**
	 * Default constructor.
	 */
	public TagStack() {
		index.buffer = buffer;
	}

	/**
	 * Sets the buffer text to the given name.
	 */
	public final void pushName(String name) {
		buffer.setText(name);
	}



	/**
	 * Resets the index and looks up the object over the whole buffer.
	 */
	public final Object pop()
			throws ScriptException {
		index.reset();
		// The range is inclusive at both ends; an empty buffer gives lookup(0, -1).
		return index.lookup(0, buffer.size()  - 1);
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
	public final Object popAll()
			throws ScriptException {
		if ( buffer.index == 0 ) {
			return pop();
		}
		// The start skips the position at buffer.index itself.
		return index.lookup(buffer.index + 1, buffer.size()  - 1);
	}

	/**
	 * Returns the names held by the index.
	 */
	public final String[] getNames() {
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
