package unnamed;

public final class ItemTable {

  public Item2[] items;

  /**
   * Creates one Item2 per spec entry, so spec.entries must hold at least spec.count elements.
   */
  public ItemTable(RouteInfo context, StringStack spec) {

    this.items = new Item2[spec.count];
    ServiceLoader serviceLoader = new ServiceLoader(context);
    ResourceLoader resourceLoader = new ResourceLoader(context);
    for (int i = 0; i < spec.count; i++) {
      this.items[i] = new Item2(context, spec.entries[i]);
    }
  }
}
