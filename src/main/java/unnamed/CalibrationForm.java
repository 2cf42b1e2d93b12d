/*
 * Shows six text fields pre-filled from CalibrationStore's current values. Save passes the field
 * strings unconverted to saveCalibration and then re-inits the Viewer's tracking. Either command
 * ends on the Viewer's map canvas.
 */
package unnamed;

import dsls.Viewer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits the map calibration (reference GPS sentence, map origin x/y, longitude and latitude scale,
 * rotation); Save stores it in dsls_Calib and re-inits the tracking.
 */
public final class CalibrationForm extends Form implements CommandListener {
	private Viewer viewer;
	private Display display;
	/**
	 * The field order, and the matching order of labels and values, is the argument order
	 * saveCalibration expects.
	 */
	private TextField[] fields = new TextField[6];
	private Command saveCommand = new Command("Save", Command.OK, 1);
	private Command backCommand = new Command("Back", Command.BACK, 2);

	public CalibrationForm(Viewer viewer, Display display) {
		super("Calibrate Map");
		this.viewer = viewer;
		this.display = display;
		String[] labels = {"GPS reference", "Origin x", "Origin y", "Longitude scale", "Latitude scale", "Rotation"};
		// The numeric values become text by string concatenation, so they can be edited as plain
		// strings.
		String[] values = {CalibrationStore.referenceGpsSentence, "" + CalibrationStore.mapOriginX,
				"" + CalibrationStore.mapOriginY, "" + CalibrationStore.longitudeScale, "" + CalibrationStore.latitudeScale,
				"" + CalibrationStore.mapRotation};
		for (int i = 0; i < 6; i++)
			append(fields[i] = new TextField(labels[i], values[i], 100, TextField.ANY));
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == saveCommand) {
			CalibrationStore.saveCalibration(fields[0].getString(), fields[1].getString(), fields[2].getString(),
					fields[3].getString(), fields[4].getString(), fields[5].getString());
			// Tracking is re-initialised only after saving, so it picks up the stored values.
			viewer.reinitTracking();
		}
		// Back and Save both land here, so cancelling discards the edits.
		display.setCurrent(viewer.mapCanvas);
	}
}
