package unnamed;

/**
 * Item types handed to the Viewer: PATH_VIEW replays a saved GPS store as a path (GpsTracer's
 * MODE_PATH); liftItemType draws a lift run (MODE_LIFT_RUN, the mode that numbers each lift).
 */
public final class Constants {
	public static int PATH_VIEW = 2;
	public static int liftItemType = 7;
}
