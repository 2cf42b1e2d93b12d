package unnamed;

/**
 * One chunk of an ItemTable.
 */
public final class Item2 {
	public RouteInfo route;
	public ChunkDef chunk;

	public Item2(RouteInfo route, ChunkDef chunk) {
		this.route = route;
		this.chunk = chunk;
	}
}
