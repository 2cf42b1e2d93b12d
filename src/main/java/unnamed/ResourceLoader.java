package unnamed;

/**
 * The resource side of an ItemTable. ItemTable keeps none, so it keeps nothing.
 */
public final class ResourceLoader {
	public ResourceLoader(RouteInfo route) {
	}
}
