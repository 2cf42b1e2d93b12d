package unnamed;

/**
 * Creates a RouteInfo from the given stack and an ItemTable for the parser's fragment.
 */

public final class DocumentLoader extends DpdlCodec {

    public RouteInfo builder;

    public DocumentLoader(DpdlParser context, StringStack itemTable) {
      this.builder = new RouteInfo(itemTable);
      // The ItemTable is not kept; any effect comes from its constructor.
      new ItemTable(builder, context.fragment);
    }
}
