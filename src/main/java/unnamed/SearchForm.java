/*
 * Builds a search screen with a popup type list and a 16-character text field. On Find, it passes
 * the typed text to the viewer's GPS tracer, which draws matches from the scanner's waypoints. The
 * type list stays empty until fillTypeGroup is called. Choosing any type other than the first
 * entry lowercases the text and leaves the scanner's current mode before drawing. Cancel only
 * leaves that mode.
 */
package unnamed;

import dsls.Viewer;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener {
	private Viewer viewer = null;
	private DeviceScanner scanner;

	private TextField searchField;
	private ChoiceGroup typeGroup;

	private Command findCommand;
	private Command cancelCommand;

	/**
	 * Entry 0 is the neutral choice with no icon, and each later entry r shows WaypointForm icon
	 * r-1.
	 */
	private String[] typeNames = {
			"OR select",
			"Bar",
			"Bus",
			"Flower",
			"Water",
			"Wastedepot",
			"Travel",
			"Toilet",
			"Tennis",
			"Swimming",
			"Supermarket",
			"Sport",
			"Shelter",
			"Service",
			"Redcross",
			"Postoffice",
			"Police",
			"Photoshop",
			"Phone",
			"Pharmacy",
			"Market",
			"Kiosk",
			"Kindergarten",
			"Information",
			"Hotel",
			"Horse",
			"Hockey",
			"Golf",
			"Football",
			"Gasstation",
			"Downhillski",
			"Diving",
			"Shop",
			"Restaurant",
			"Hostel",
			"Crosscountryski",
			"Cinema",
			"Camping",
			"Cafe",
			"Bicycle",
	};

	public SearchForm(Viewer viewer, DeviceScanner scanner) {
		super("Search");
		this.viewer = viewer;
		this.scanner = scanner;
		createControls();
		createCommands();
		setCommandListener(this);
	}

	private void createControls() {
		System.out.println("creating type selection");

		this.typeGroup = new ChoiceGroup("Type", ChoiceGroup.POPUP);
		append(this.typeGroup);

		this.searchField = new TextField("Find", "", 16, TextField.ANY);
		append(this.searchField);
	}

	public final void fillTypeGroup() {
		if(this.typeGroup != null) {
			boolean[] selectionFlags = new boolean[ this.typeNames.length ];
			// s lags r by one; for example r=1 "Bar" takes icon 0, then s becomes 1.
			for (int r = 0, s = 0; r < this.typeNames.length; r++) {
				if(r == 0) this.typeGroup.append(this.typeNames[ r ], null);
				else this.typeGroup.append(this.typeNames[ r ], WaypointForm.getIcon(s++));
				selectionFlags[ r ] = false;
			}
			// Passes all false; for a POPUP group MIDP then selects the first element.
			this.typeGroup.setSelectedFlags(selectionFlags);
		}
	}

	private void createCommands() {
		this.findCommand = new Command("Find", Command.SCREEN, 1);
		addCommand(this.findCommand);
		this.cancelCommand = new Command("Cancel", Command.SCREEN, 2);
		addCommand(this.cancelCommand);
	}

	private void runSearch(String keyword) {
		this.viewer.gpsTracer.drawWaypoints(keyword, this.scanner.waypoints);
	}

	// implements CommandListener
	public final void commandAction(Command c, Displayable s) {
		if(c == this.findCommand) {
			String searchString = null;
			String type = null;
			int selectedTypeIndex = -1;

			searchString = this.searchField.getString();
			if(this.typeGroup != null) {
				// With no selection nothing is searched, not even the plain text.
				if((selectedTypeIndex = this.typeGroup.getSelectedIndex()) != -1) {
					// The neutral entry keeps the text's case and leaves the scanner mode as it
					// is.
					if((type = this.typeGroup.getString(selectedTypeIndex)).equals("OR select")) {
						System.out.println("Text waypoint Item");
					} else {
						searchString = searchString.toLowerCase();
						// Exits secondary mode when active, otherwise primary, before the search
						// is drawn.
						if(this.scanner.mode == DeviceScanner.SECONDARY_MODE) this.scanner.leaveSecondary();
						else this.scanner.leavePrimary();
					}
					this.runSearch(searchString);
				}
			}
		}
		if(c == this.cancelCommand) {
			// Exits the active mode the same way as Find, but without drawing anything.
			if(this.scanner.mode == DeviceScanner.SECONDARY_MODE) this.scanner.leaveSecondary();
			else this.scanner.leavePrimary();
		}
	}
}
