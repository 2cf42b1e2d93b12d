package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Collects the results of an asynchronous inquiry. Callers poll inquiryFinished and read devices,
 * which holds NameValue pairs of address and friendly name.
 */
public final class BluetoothInquiry implements DiscoveryListener {
	
	private LocalDevice localDevice ;
	private DiscoveryAgent discoveryAgent;
	private Vector services = new Vector();
	public Vector devices = new Vector();
    
	public volatile boolean inquiryFinished;
	
	/**
	 * Constructor.
	 */
	public BluetoothInquiry() {         
        inquiryFinished = false;
	}
	
	/**
	 * Starts the local device for Bluetooth.
	 * 
	 * @throws BluetoothStateException If device could not be initialized.
	 */
	public void initLocalDevice() throws BluetoothStateException {
		// Cleared first, so if getLocalDevice or setDiscoverable throws, no agent from an earlier
		// call is left behind.
		localDevice = null;
		discoveryAgent = null;
		// get local device
		localDevice = LocalDevice.getLocalDevice();
		// set local device visible
		localDevice.setDiscoverable(DiscoveryAgent.GIAC);
		// get discovery agent
		discoveryAgent = localDevice.getDiscoveryAgent();
	}
	
	/**
	 * Starts the Bluetooth inquiry.
	 * The search is limited to GIAC, and the results are all sent
	 * to this listener, <code>BluetoothInquiry</code>.
	 * 
	 * @throws BluetoothStateException If the inquiry could not be started.
	 */
	public void startInquiry() throws BluetoothStateException {
		try {
            // Needs a successful initLocalDevice call first. Otherwise discoveryAgent is null, and
            // the resulting NullPointerException is not caught here.
            discoveryAgent.startInquiry(DiscoveryAgent.GIAC,this);
            // Reset only after the inquiry starts. On BluetoothStateException the flag keeps its
            // previous value, and the exception goes on to the caller.
            inquiryFinished = false;
		} catch (BluetoothStateException e) {
			System.err.println("Error in locating devices: " + e.toString());
            
			e.printStackTrace();
			throw e;
		}
	}
    
   /**
    * Callback method invoked for each device found during inquiry
     * 
     * @param rd The remote device found
     * @param cod The device's class
    */
    public void deviceDiscovered( RemoteDevice rd, DeviceClass cod ) {               
    	try {
    		boolean known = false;
    		for (int i = 0; i < devices.size(); i++)
    			known |= rd.getBluetoothAddress().equals(((NameValue)devices.elementAt(i)).getName());
    		if (!known) {
    			String addr = rd.getBluetoothAddress();
    			// If reading the friendly name throws IOException, the device is not added.
    			String devName = rd.getFriendlyName(false);
    			NameValue item = new NameValue(addr, devName);     
    			devices.addElement(item);
    		}
    		System.out.println("Dev found:" + rd.getFriendlyName(false));
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Callback method invoked for each services discovered.
     * 
     * @param transID The service search's transaction ID
     * @param records The service records found
	 */
	public void servicesDiscovered(int transID, ServiceRecord[] records) {  
		for(int i = 0; i < records.length; i ++) {
        	services.addElement(records[i]);
		}
	}
	
	/**
	 * Callback method invoked at the end of a service search.
     * 
     * @param transID The service search's transaction ID
     * @param respCode The service search's response code
	 */
	public void serviceSearchCompleted(int transID, int respCode) {
        System.out.println("search done");
	}

	/**
	 * Callback method invoked at the end of a device inquiry.
     * 
     * @param discType The response code for this inquiry
	 */
	public void inquiryCompleted(int discType) {
        // Set for every discType, including error and termination codes.
        inquiryFinished = true;
	}
	
}
