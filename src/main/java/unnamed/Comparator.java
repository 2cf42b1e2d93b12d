package unnamed;

/**
 * Orders two objects: below 0, 0 or above 0 as a comes before, with or after b.
 */
public interface Comparator {

	int compare(Object a, Object b);
}
