package unnamed;

/**
 * The service side of an ItemTable.
 */
public final class ServiceLoader {
	public RouteInfo route;

	public ServiceLoader(RouteInfo route) {
		this.route = route;
	}
}
