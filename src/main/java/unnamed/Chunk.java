package unnamed;

/**
 * The field names of one parsed Dpdl class.
 */
public final class Chunk {
	public String[] paramNames;

	public Chunk(String[] paramNames) {
		this.paramNames = paramNames;
	}
}
