package unnamed;

/**
 * The service side of an ItemTable. ItemTable keeps none, so it keeps nothing.
 */
public final class ServiceLoader {
	public ServiceLoader(RouteInfo route) {
	}
}
