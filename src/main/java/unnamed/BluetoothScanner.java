/*
 * Runs a Bluetooth device inquiry through JSR-82 and collects the results as the DiscoveryListener
 * callbacks arrive. startScan gets the local DiscoveryAgent and starts a general inquiry with this
 * object as listener. deviceDiscovered appends each RemoteDevice to devices, and inquiryCompleted
 * prints their names and sets idle again. Service records passed to servicesDiscovered are
 * gathered in services, and serviceSearchCompleted prints the response code.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public final class BluetoothScanner implements DiscoveryListener
{
  public LocalDevice localDevice;
  public DiscoveryAgent discoveryAgent;
  /**
   * Nothing here empties this list, so devices from earlier scans stay and are listed again after
   * a later inquiry.
   */
  public Vector devices = new Vector();
  public Vector services = new Vector();
  /**
   * Cleared when a scan starts and set again in inquiryCompleted, or at once when startScan
   * fails with a BluetoothStateException.
   */
  public boolean idle = true;

  /**
   * Callers can poll idle to learn when the inquiry has ended. If the stack cannot start the
   * inquiry, idle becomes true again and nothing is printed.
   */
  public final void startScan()
  {
    try {
              idle = false;
              
              localDevice = LocalDevice.getLocalDevice();
              // get DiscoveryAgent and try to start an Inquiry
              discoveryAgent = localDevice.getDiscoveryAgent();
              System.out.println("Starting BT device inquiry...");
              discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
    }
    catch(BluetoothStateException E) 
    {
      idle = true;
    }
  }

  public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod)
  {
      devices.addElement(btDevice);
  }

  public final void inquiryCompleted(int discType)
  {
      int i;
      if (devices.size() == 0)
      {
          System.out.println("no BT devices found");
          idle = true;
      }
      else
      {
          System.out.println("BT devices found:");
          for (i = 0; i < devices.size(); i++)
          {
              try 
              {
                  // getFriendlyName(false) may have to ask the remote device. A failure for one
                  // device prints an error line, and the loop goes on to the next.
                  System.out.println(((RemoteDevice)devices.elementAt(i)).getFriendlyName(false));
              }
              catch (Exception ex)
              {
                  System.out.println("error while listing BT devices");
              }
          }
          
          idle = true;
      }
  }
  
  public final void servicesDiscovered(int transID, ServiceRecord[] servRecord)
  {
      for (int i = 0; i < servRecord.length; i++)
      {
          ServiceRecord record = servRecord[i];
          services.addElement(record);
      }
  }

  public final void serviceSearchCompleted(int transID, int respCode)
  {
    if (respCode == DiscoveryListener.SERVICE_SEARCH_ERROR)
    {
      System.out.println("\nSERVICE_SEARCH_ERROR\n");
    }
    if (respCode == DiscoveryListener.SERVICE_SEARCH_COMPLETED)
    {
      System.out.println("\nSERVICE_SEARCH_COMPLETED\n");
    }
    if (respCode == DiscoveryListener.SERVICE_SEARCH_TERMINATED)
    {
      System.out.println("\n SERVICE_SEARCH_TERMINATED\n");
    }
    if (respCode == DiscoveryListener.SERVICE_SEARCH_NO_RECORDS)
    {
      System.out.println("\n SERVICE_SEARCH_NO_RECORDS\n");
    }
    if (respCode == DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE)
    {
      System.out.println("\n SERVICE_SEARCH_DEVICE_NOT_REACHABLE\n");
    }

  }

}
