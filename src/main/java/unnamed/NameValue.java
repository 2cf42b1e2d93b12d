/*
 * Pairs a name, fixed after construction, with a changeable value.
 */
package unnamed;

public class NameValue {

	private String name;

	public String value;
	
	public NameValue(String name,String val) {
		value=val;
		this.name=name;
	}
	
	public final String getName() {
		return this.name;
	}
}
