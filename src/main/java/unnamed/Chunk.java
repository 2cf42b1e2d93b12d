package unnamed;

/**
 * One parsed Dpdl class in DpdlParser's chunks2. Nothing reads chunks2, so it keeps nothing.
 */
public final class Chunk {
	public Chunk(String[] paramNames) {
	}
}
