package unnamed;

public final class ItemTable {

  public TableItem[] items;

  /**
   * Creates one TableItem per spec entry, so spec.entries must hold at least spec.count elements.
   */
  public ItemTable(RouteInfo context, StringStack spec) {

    this.items = new TableItem[spec.count];
    new ServiceLoader(context);
    new ResourceLoader(context);
    for (int i = 0; i < spec.count; i++) {
      this.items[i] = new TableItem(context, spec.entries[i]);
    }
  }
}
