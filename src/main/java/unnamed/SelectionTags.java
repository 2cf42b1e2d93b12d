/*
 * Holds the token that, after a do keyword, makes readEvent print the announcement.
 */
package unnamed;

public final class SelectionTags {
	public static String	selectionTag		= "Dpdl_SELECTION";
}
