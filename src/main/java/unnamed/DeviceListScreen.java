/*
 * Lists the devices that a DeviceScanner finds and lets the user pick one. The constructor starts
 * a worker thread that shows a placeholder row, calls host.scan(), then replaces row 0 with a
 * count or a failure message and appends each device's value as a row. The state field drives that
 * thread's loop, and every pass ends in STATE_END. Refresh rescans only when no scan is running.
 * Select maps the chosen row back to an entry in host.devices, connects to it, then closes the
 * host. Cancel just closes the host.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final public class DeviceListScreen extends List
	implements Runnable, CommandListener
{
	
	private static final int STATE_NONE = 0;  //  initial state
	private static final int STATE_ENUM_SERVICES = 2;  //  scan done, listing results
	private static final int STATE_END = 3;  //  scanning ends

	/**
	 * Source of the scan and of the devices vector of NameValue entries, whose value strings
	 * become the list rows.
	 */
	private DeviceScanner host;
	private int state;
	private Thread worker;
	private Command refreshCommand;
	private Command selectCommand;
	private Command cancelCommand;
	
	public DeviceListScreen(DeviceScanner dev)
	{
		super("Devices", List.IMPLICIT);
		this.host = dev;
		state = STATE_NONE;
		initCommands();
		// The scan runs on its own thread, so the constructor returns before scanning finishes.
		worker = new Thread(this);
		worker.start();
	}

	private void initCommands()
	{
		refreshCommand = new Command("Refresh", Command.ITEM, 2);
		addCommand(refreshCommand);
		selectCommand = new Command("Select", Command.ITEM, 1);
		addCommand(selectCommand);
		// In an IMPLICIT list this makes activating an item deliver selectCommand to
		// commandAction.
		setSelectCommand(selectCommand);
		cancelCommand = new Command("Cancel", Command.SCREEN, 3);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	private void restartScan()
	{
		// A Refresh while a scan thread is still alive is ignored; deleteAll empties the list so
		// the new placeholder becomes row 0 again.
		if (worker == null || !worker.isAlive()) {
			deleteAll();
			state = STATE_NONE;
			worker = new Thread(this);
			worker.start();
		}
	}

	private NameValue getSelectedDevice()
	{
		int n = getSelectedIndex();
		String dev = getString(n);
		NameValue retval = null;
		// Linear search by display string: if several devices share a value the last one wins, and
		// a null devices vector yields null.
		for ( int i = 0, len = host.devices == null ? 0 : host.devices.size(); i < len; i++ )
		{
			NameValue nv = (NameValue)host.devices.elementAt(i);
			if ( dev.equals(nv.value) )
				retval = nv;
		}
		return retval;
	}

	public void run()
	{
		// Each branch below sets STATE_END, so one thread runs the body once.
		while ( state != STATE_END )
		{
			try
			{
				if ( state == STATE_NONE )
				{
					append("searching...", null);
					host.scan();
					state = STATE_ENUM_SERVICES;
				}
				Vector v = host.devices;
				if ( v != null )
				{
					set(0,"Found " + v.size() + " dev(s)",null);
					for ( int i = 0; i < v.size(); i++ )
					{
						NameValue nv = (NameValue)v.elementAt(i);
						append(nv.value, null);
					}
					state = STATE_END;
				}
				else
				{
					set(0, "No dev found", null);
					state = STATE_END;
				}
			} catch (Exception e) {
				// Failures from scan() or from the list updates are logged and also shown in row
				// 0.
				System.err.println("Error in enum devices " + e.toString());
				set(0, "Scan failed: " + e.getMessage(), null);
				state = STATE_END;
			}
		}  
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == refreshCommand)
			restartScan();
		if (c == selectCommand) {
			NameValue nv = getSelectedDevice();
			if ( nv != null )
				host.connect(nv);
			// The host is closed after Select even when no device matched.
			host.close();
		}
		if (c == cancelCommand)
			host.close();
	}
	
}
