package unnamed;

/**
 * The chunks a parsed Dpdl packet records, as DocumentLoader builds them.
 */
public final class RouteInfo {
	public StringStack spec;
	public int count;

	public RouteInfo(StringStack spec) {
		this.spec = spec;
		count = spec.count;
	}
}
