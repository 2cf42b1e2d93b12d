package unnamed;

/**
 * The chunks a parsed Dpdl packet records, as DocumentLoader builds them.
 */
public final class RouteInfo {
	public int count;

	public RouteInfo(StringStack spec) {
		count = spec.count;
	}
}
