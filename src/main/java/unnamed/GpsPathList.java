/*
 * Lists the record stores whose names start with "GpsData" and lets the user open, inspect,
 * export, transfer or delete the selected one. The constructor loads the names, adds the commands
 * and makes the list current. Every command except Back works on the text of the selected entry,
 * not on a vector index. Each export or transfer creates a new KmlExporter that is kept in the
 * uploader field.
 */
package unnamed;

import dsls.Viewer;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class GpsPathList
  extends List
  implements CommandListener
{
  private Viewer viewer = null;
  private Display display = null;

  private Command selectCommand   = new Command("Select", Command.SCREEN, 100);
  private Command backCommand     = new Command("Back", Command.SCREEN, 101);
  private Command detailCommand   = new Command("Detail...", Command.SCREEN, 102);

  private Command uploadCommand   = new Command("Upload 3D to web", Command.SCREEN, 103);
  private Command transferCommand = new Command("Transfer .kml via BT", Command.SCREEN, 104);
  private Command exportCommand   = new Command("Export/Transfer 3D Tour", Command.SCREEN, 105);

  private Command deleteCommand   = new Command("Delete", Command.SCREEN, 106);


  /**
   * Used only for record counts; deletion goes through the static deleteStore instead.
   */
  private RecordStoreManager store = null;
  private Vector paths = null;
  private String storeName = "GpsData";

  private KmlExporter uploader;

  public GpsPathList(Viewer viewer_, Display display_)
  {
    super("Saved Gps Paths", List.IMPLICIT);
    viewer = viewer_;
    display = display_;
    store = new RecordStoreManager();

    // The names are loaded before the list is shown, so it is already filled when it appears.
    loadPaths();

    addCommand(selectCommand);
    addCommand(backCommand);
    addCommand(detailCommand);
    addCommand(uploadCommand);
    addCommand(transferCommand);
    addCommand(exportCommand);
    addCommand(deleteCommand);

    setCommandListener(this);
    display.setCurrent (this);
  }

  private void loadPaths()
  {
    // If listing throws, paths stays this empty vector, the loop below runs zero times and the
    // list stays empty.
    paths = new Vector();

    try
    {
      paths = RecordStoreManager.listStoreNamesWithPrefix(storeName);
    }
    catch(Exception e)
    {
      System.out.println("error in reading Gps Path Info");
      showInfo("error in reading Path Infos");
    }

    int sz = paths.size();

    // Names are appended in reverse, so the last name returned appears first; for names A, B, C
    // the list shows C, B, A, which is why commands read getString rather than paths.elementAt.
    for(int n = sz - 1; n >= 0; n--)
    {
      append((String)paths.elementAt(n), null);
    }
  }



  public final void commandAction(Command c, Displayable d)
  {
    // getSelectedIndex is -1 when the list is empty.
    int index = getSelectedIndex();
    if(index != -1)
    {
      if (c == selectCommand)
      {
        String ev_ =  getString(index);
        String ev = ev_.trim();
        // "GpsData" entries open the path view after a one-second sleep of the calling thread,
        // "LiftData" entries switch to the map and trace the lifts, and any other name opens the
        // path view without a pause.
        if (ev.startsWith("GpsData"))
        {
          try {
              Thread.sleep(1000);
          } catch ( InterruptedException ie ){ System.out.println("error in sync");};
           viewer.showItem(Constants.PATH_VIEW, ev);
           return;
        }
        if (ev.startsWith("LiftData"))
        {
          display.setCurrent(viewer.mapCanvas);
          viewer.traceTodaysLifts();
          return;
        }
        viewer.showItem(Constants.PATH_VIEW, ev);
      }
      else
      if (c == uploadCommand)
      {
        String trackname =  getString(index);
        // The alert is shown before startExport runs; upload and transfer differ only in the mode
        // passed.
        showInfo("please wait...");
        uploader = new KmlExporter(viewer, display);
        uploader.startExport(trackname , new Vector(), KmlExporter.MODE_UPLOAD);
      }
      else
      if (c == transferCommand)
      {
        String trackname =  getString(index);
        showInfo("please wait...");
        uploader = new KmlExporter(viewer, display);
        uploader.startExport(trackname , new Vector(), KmlExporter.MODE_SAVE);
        return;
      }
      else
      if (c == exportCommand)
      {
        String trackname =  getString(index);
        showInfo("please wait...");
        uploader = new KmlExporter(viewer, display);
        // mode3D is set before startExport3D is called.
        uploader.mode3D = true;
        uploader.startExport3D(trackname , new Vector(), KmlExporter.MODE_SAVE);
        return;
      }
      else
      if (c == deleteCommand)
      {
        if (store == null) { store = new RecordStoreManager(); }
        // The entry is removed from the list only when deleteStore succeeds; the confirmation
        // alert is shown after the store has already been deleted.
        if (RecordStoreManager.deleteStore(getString(index)))
        {
          showConfirm("delete " + getString(index) + " ?");
          delete(index);
        }
        else
        {
          showInfo("error: unable to delete");
        }
        return;
      }
      else
      if (c == detailCommand)
      {
        int recSize = 0;

        if (store == null) { store = new RecordStoreManager(); }
        if(store.openStore(getString(index)))
        {
          recSize = store.getNumRecords();
          store.closeStore();
        }
        else
        {
          // A store that cannot be opened is reported as "# Records: -1".
          recSize = -1;
        }
        showInfo("# Records: " + recSize);
        return;
      }
    }
    else
    {
      showInfo("no data selected");
    }

    // Back is not one of the else-if branches above, so it reaches this point with or without a
    // selection; with an empty list the "no data selected" alert is set first and then replaced by
    // the map canvas.
    if( c == backCommand)
    {
      display.setCurrent(viewer.mapCanvas); // go back
      return;
    }
  }

  private void showInfo(String msg)
  {
    if (display != null)
    {
      // No timeout is set, so the alert uses the device's default timeout and then returns to the
      // screen that was current before it.
      Alert alert = new Alert("Info", msg, null, AlertType.INFO);
      display.setCurrent(alert);
    }
    return;
  }

  private void showConfirm(String msg)
  {
    if (display != null)
    {
      Alert alert = new Alert("", msg, null, AlertType.CONFIRMATION);
      display.setCurrent(alert);
    }
    return;
  }
}
