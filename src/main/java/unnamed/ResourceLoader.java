package unnamed;

/**
 * The resource side of an ItemTable.
 */
public final class ResourceLoader {
	public RouteInfo route;

	public ResourceLoader(RouteInfo route) {
		this.route = route;
	}
}
