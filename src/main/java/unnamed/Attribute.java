package unnamed;

/**
 * Represents a single attribute, consisting of name and value pairs. The name
 * should map on attribute keyword eg 'src' or 'content' while the value should
 * only contain the attribute values without quotation symbols.
 * 
 */

public final class Attribute {
	public String name;
	public String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Returns the integer value stored under this {@code Attribute}.
	 * 
	 * @return The integer value associated with the attribute.
	 * 
	 * @throws FormatException
	 *             If this attribute does not contain a valid int
	 */
	public final int getIntValue() {
		// Both a null value and a non-integer throw FormatException; "42" gives 42, while " 42" or
		// "4.2" fail because parseInt neither trims nor rounds.
		if (value == null) {
			throw new FormatException("Value not set");
		}

		try {
			return Integer.parseInt(value);

		} catch (NumberFormatException e) {
			throw new FormatException("The value '" + value
					+ "' of attribute '" + name
					+ "' is not valid integer constant");
		}
	}
}
