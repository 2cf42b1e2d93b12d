package unnamed;

import dsls.Viewer;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Screen listing the messages of the inbox store
public final class MsgInboxList extends List implements CommandListener // handle user actions on screen
{
   /**
    * Record store read by loadMessages.
    */
   private String storeName = "DSLSMsgInbox";

   private Viewer viewer = null;

   private Display display = null;

   private RecordStoreManager store = null;

   private Command backCommand = new Command("back", Command.SCREEN, 1);

   private Command showCommand = new Command("show", Command.SCREEN, 1);

   private MessageView msgView = null;

   // end members declaration

   public MsgInboxList(Viewer aViewer,Display aDisplay)
   {
      super("Msg Inbox", List.IMPLICIT);

      viewer = aViewer;
      display = aDisplay;
      Vector vMsgs;
      // Appended in reverse, so the last stored record appears first.
      if ((vMsgs = this.loadMessages()) != null)
         for (int i = vMsgs.size()-1; i >= 0; i--)
            this.append((String) vMsgs.elementAt(i), null);

      addCommand(showCommand);
      addCommand(backCommand);
      setCommandListener(this);
   }

   // load list of messages into a vector string
   private Vector loadMessages()
   {
      // Reads records until nextRecordString returns the string "null". If the store fails to
      // open, the list holds one error line. An exception is logged, the store closed and the
      // records read so far are returned.
      Vector msgs = new Vector();
      store = new RecordStoreManager();
      try
      {
         if (store.openStore(storeName))
         {
            store.enumerateRecords();
            String msg = "no data";
            while (!msg.equals("null"))
            {
               msg = store.nextRecordString();
               if (!msg.equals("null"))
                  msgs.addElement(msg);
            }
            store.closeStore();
         } else
         {
            msgs = new Vector();
            msgs.addElement("error in Msg Inbox");
         }
      } // end try
      catch (Exception e)
      {
         System.out.println("error in opening" + " " + "MSG_INBOX_STORE");
         store.closeStore();
      }
      return msgs;
   }

   // return display to main application
   public final void commandAction(Command c, Displayable d)
   {
      // "show" opens the selected entry, or placeholder text when nothing is selected; "back"
      // returns to the map canvas.
      if (c == showCommand)
      {
         int i = this.getSelectedIndex(); // get current index from popup list
         String m;
         if (i != -1)
            m = this.getString(i);
         else
            m = "No Msg selected";
         this.showMessage(m);
      } else if (c == backCommand)
      {
         display.setCurrent(viewer.mapCanvas);
      }

   }

   // This method is used for displaying the message
   private void showMessage(String msg)
   {
      // A new MessageView is built for every message. Nothing is shown when there is no display.
      if (display != null)
      {
         msgView = new MessageView(this,display);
         msgView.showMessage(msg);
         display.setCurrent(msgView);
      }

   } // end showMessage

} // end Msg_inbox_List class
