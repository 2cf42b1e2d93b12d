package unnamed;

/**
 * One chunk of an ItemTable. DocumentLoader drops the table unread, so it keeps nothing.
 */
public final class TableItem {
	public TableItem(RouteInfo route, ChunkDef chunk) {
	}
}
