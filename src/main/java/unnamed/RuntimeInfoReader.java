/*
 * Opens the "DpdlRuntimeInfo" record store, with the create flag set, when constructed, and
 * readAll decodes each record as two UTF strings, a module name and its spec.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public final class RuntimeInfoReader
{
  public DpdlRecordStore store = null;

  public RuntimeInfoReader()
  {
    try
    {
      // If opening fails, store stays null, so readAll's first call throws and its catch returns
      // the placeholder.
      store = (new DpdlRecordStore()).open("DpdlRuntimeInfo", true);
    }
    catch(Exception e)
    {
      System.out.println("error in reading Runtime Info");
    }
  }

  public Vector readAll()
  {
    Vector rs = new Vector();
    String info[] = new String[3];
    // The placeholder is returned when there are no records, and it is also appended if a read
    // fails partway; entries already read are kept ahead of it.
    String placeholder[] = {"null", "null"}; /* invalid/null item */

    try
    {
      System.out.println("reading Runtime Info...\n");
      int[] ids = store.getRecordIds();

      if(ids.length == 0)
      {
        rs.addElement(placeholder);
        return rs; // EMPTY
      }

      for (int i = 0; i < ids.length; i++)
      {
        System.out.println("rec "+i+"   id:" + ids[i]);
        ByteArrayInputStream bai = new ByteArrayInputStream(store.getRecord(ids[i]));
        DataInputStream dis = new DataInputStream(bai);

        // Each record gets a fresh three-slot array, of which only the first two slots are filled
        // and the third stays null.
        info = new String[3];
        info[0] = dis.readUTF();
        info[1] = dis.readUTF();

        System.out.println("Read Dpdl Module: " + info[0] + "   Spec: " + info[1]);
        rs.addElement(info);
      }
      return rs;
    }
    catch(Exception e)
    {
        rs.addElement(placeholder);
        return rs; // EMPTY
    }
  }
}
