package unnamed;

/**
 * One request to the map canvas, queued by MessageQueue and handled by SmilEventHandler. The payload depends on the
 * type, e.g. a TinyPoint for 2 (link tap), a String url for 12 (load), a TinyRect device area for 19 (show frame).
 */
public final class Message
{
  public int type;
  public Object payload;
  public Message next;
  public SvgViewer target;

  public Message(int type, Object payload)
  {
    this.type = type;
    this.payload = payload;
  }
}
