package unnamed;

/**
 * One parsed Dpdl class in DpdlParser's chunks. Nothing reads chunks, so it keeps nothing.
 */
public final class Chunk {
	public Chunk(String[] paramNames) {
	}
}
