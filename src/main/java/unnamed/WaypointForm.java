package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class WaypointForm extends Form implements CommandListener {

	// the controller, to access its state
	private DeviceScanner controller;

	// input fields: Name, Latitude, Longitude and Type
	private TextField waypointName;
	private TextField waypointLat;
	private TextField waypointLon;
	private ChoiceGroup waypointType = null;

	// commands: OK and Cancel
	private Command ok = null;
	private Command cancel = null;
	
	public boolean editing;
	
	private String oldName;
	
	private static String[] iconNames = {"OR select", "Bar", "Bus", "Flower", "Water",
		"Wastedepot", "Travel", "Toilet", "Tennis", "Swimming",
		"Supermarket", "Sport", "Shelter", "Service", "Redcross",
		"Postoffice", "Police", "Photoshop", "Phone", "Pharmacy",
		"Market", "Kiosk", "Kindergarten", "Information", "Hotel",
		"Horse", "Hockey", "Golf", "Football", "Gasstation", "Downhillski", "Diving",
		"Shop", "Restaurant", "Hostel", 
		"Crosscountryski", "Cinema", "Camping", "Cafe", "Bicycle"};
	
	private static Image[] icons = new Image[iconNames.length + 1];

	public WaypointForm(DeviceScanner d) {

		super("Waypoint");
		// store controller
		controller = d;

		// create fields and commands
		createFields();
		createCommands();
		// add this class as the event listener
		setCommandListener(this);
		
		editing = false;
		oldName = "";
		
	}
	
	public static Image getIcon(int index){
		return icons[index];
	}
	
	public static void loadIcons(){
		for(int i = 1; i < iconNames.length; i++){
			try{
				icons[i - 1] = Image.createImage("/images/locationIcons/" + iconNames[i] + ".png");
			}catch(Exception e){System.out.println("error I/O image");}
			
		}
	}

	// create input fields and append them to the form
	private void createFields() {
		// create Name input field
		waypointName = new TextField("Name", "", 16, TextField.ANY);
		append(waypointName);

		// create Type selection box
		waypointType = new ChoiceGroup("Type", ChoiceGroup.EXCLUSIVE);
		append(waypointType);

		// create Latitude input field
		waypointLat = new TextField("Latitude", "", 16, TextField.ANY);
		append(waypointLat);

		// create Longitude input field
		waypointLon = new TextField("Longitude", "", 16, TextField.ANY);
		append(waypointLon);
		
	}

	public final void fillTypeChoice() {
		if (waypointType != null) {
			boolean[] flags = new boolean[iconNames.length];
			int j = 0;
			for (int i = 0; i < iconNames.length; i++) {
				if(i == 0)
					waypointType.append(iconNames[i], null);
				else{
					waypointType.append(iconNames[i], getIcon(j));
					j++;
				}
				flags[i] = false;
			}
			// fill all false to start with
			waypointType.setSelectedFlags(flags);
		}
	}

	// create OK and Cancel commands and add them for handling
	private void createCommands() {
		ok = new Command("OK", Command.SCREEN, 1);
		addCommand(ok);
		cancel = new Command("Cancel", Command.SCREEN, 2);
		addCommand(cancel);
	}

	// sets input field values when waypoint is being edited
	public final void setFields(String name, String fd, String td) {
		waypointName.setString(name);
		waypointLat.setString(fd);
		waypointLon.setString(td);
		oldName = name;
	}
	
	public final void setFromWaypoint(Waypoint w){
		waypointName.setString(w.name);
		String flatitude = Decimal.formatCoordinate(w.longitude);
		String flongitude = Decimal.formatCoordinate(w.latitude);
		waypointLat.setString(flatitude);
		waypointLon.setString(flongitude);
		oldName = w.name;
	}

	// button label handler
	public final void commandAction(Command c, Displayable s) {

		// if OK then read User input and add to DeviceScanner or Editform
		if (c == ok) {
			
			String type = waypointName.getString();
			String image = null;
			//if there is a choice for Type then use it instead of the TextField String
			if (waypointType != null) {
				int selectedType = waypointType.getSelectedIndex();
				if(selectedType != -1){
					String typeName = waypointType.getString(selectedType);
					if(!typeName.equals("OR select")){
						type = typeName.toLowerCase();
					}else{
						System.out.println("Text waypoint Item");
					}
				}
			}
			long latitude = Decimal.parseCoordinate(waypointLat.getString());
			long longitude = Decimal.parseCoordinate(waypointLon.getString());
			Waypoint w = new Waypoint(type, latitude, longitude);
			
			if(!editing){
				// add waypoint
				controller.addWaypoint(w);
				// return view depending on the mode
				if (controller.mode == DeviceScanner.LIST_MODE)
					controller.showList();
				else
					controller.showMap();
			}else{//edit existing waypoint
				controller.updateWaypoint(oldName,w);
				controller.saveWaypoints();
			}

		}
		// if Cancel then simply return
		if (c == cancel) {
			if (controller.mode == DeviceScanner.LIST_MODE)
				controller.showList();
			else
				controller.showMap();
		}
	}
}
