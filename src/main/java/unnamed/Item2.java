package unnamed;

/**
 * One chunk of an ItemTable. DocumentLoader drops the table unread, so it keeps nothing.
 */
public final class Item2 {
	public Item2(RouteInfo route, ChunkDef chunk) {
	}
}
