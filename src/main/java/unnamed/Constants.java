package unnamed;

/**
 * Item types handed to the Viewer: PATH_VIEW replays a saved GPS store as a path; liftItemType
 * draws a lift run (the mode that numbers each lift).
 */
public final class Constants {
	public static int PATH_VIEW = GpsTracer.MODE_PATH;
	public static int liftItemType = GpsTracer.MODE_LIFT_RUN;
}
