/*
 * Lets the user write a text message to a numeric recipient and stores it as a record in a local
 * record store instead of sending it directly. The constructor builds the recipient and text
 * fields and the send and back commands, and fills the recipient and sender from Viewer.userId. On
 * send, commandAction checks the recipient and joins sender, recipient, text and a timestamp()
 * string with '#'. It then adds the bytes through a RecordStoreManager. Success returns to
 * viewer.mapCanvas and failure shows an alert through showAlert.
 */
package unnamed;

import dsls.Viewer;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MsgOutboxForm extends Form implements CommandListener
{

   /**
    * Every send opens this same record store, so all composed messages collect in one store.
    */
   private String outboxStoreName = "DSLSMsgOutbox";
   private Viewer viewer = null;
   private Display display = null;

   //--- Components:
   private TextField recipientField = null;
   private TextField messageField = null;

   /** RMS manager for outbound messages: **/
   private RecordStoreManager outbox = null;

   // commands:
   private Command backCommand = new Command("back", Command.SCREEN, 1);
   private Command sendCommand = new Command("send", Command.SCREEN, 1);

   // user ID of the sender:
   private String senderId = "null";

   public MsgOutboxForm(Viewer viewer, Display display)
   {
      super("Msg Outbox");
      this.viewer = viewer;
      this.display = display;

      // The recipient field accepts at most 10 digits.
      recipientField = new TextField("to", "", 10, TextField.NUMERIC);
      messageField = new TextField("SMS", "", 500, TextField.ANY);

      this.append(recipientField);
      this.append(messageField);

      this.addCommand(sendCommand);
      this.addCommand(backCommand);

      this.setCommandListener(this);

      // setString throws IllegalArgumentException when userId has non-digit characters or more
      // than 10 characters; it is caught so the field stays empty, while senderId below is still
      // set.
      try { recipientField.setString(Viewer.userId); } catch (IllegalArgumentException e) {}
      // The sender is read once here, so later changes to Viewer.userId do not reach messages sent
      // from this form.
      this.senderId = Viewer.userId;

   }
   public final void commandAction(Command cmd, Displayable screen)
   {
      if (cmd == sendCommand) {
         String destinationId = recipientField.getString().trim();
         String msgPlainText = messageField.getString();
         String msgToSend;

         //-------------------
         // checks:
         //-------------------
         if (destinationId == null || destinationId.length() <= 5) {
            // A recipient of five characters or fewer is dropped without any alert and the form
            // stays shown: "12345" is rejected, "123456" goes on.
            return;
         }

         //--- Create message string:
         msgToSend = senderId + "#" + destinationId + "#" +
         msgPlainText +
         "      <time sent: " + timestamp() + " >";

         //-----------------------------------------------------------
         // save to mobile outbox
         //-----------------------------------------------------------
         outbox = new RecordStoreManager();
         // A new manager is created for each send, and the store is closed after the add attempt
         // whether or not the add succeeded.
         if (outbox.openStore(outboxStoreName) == true) {
            if (outbox.addRecord(msgToSend.getBytes()) == true) {
               // The fields are not cleared, so the typed message is still there when the form is
               // next shown.
               display.setCurrent(viewer.mapCanvas);
            } else {
               showAlert("Error in MsgOutbox");
            }
            outbox.closeStore();
         } else {
            showAlert("unable to open " + outboxStoreName);
         }

      } else if (cmd == backCommand) {
         display.setCurrent(viewer.mapCanvas);
      }

   }

   //=========================================================================
   private void showAlert(String msg)
   {
      if (display == null) {
         return;
      }
      // The alert has no image and the default timeout; when it is dismissed, the display goes
      // back to the screen that was current before it.
      Alert info = new Alert("Info", msg, null, AlertType.INFO);
      display.setCurrent(info);
   }
   //=========================================================================
   private String timestamp()
   {
      String ts = null;

      try {
         Calendar c = Calendar.getInstance();
         int dd, mm, hh, min;
         String sdd, smm, shh, smin;

         dd = c.get(Calendar.DATE);
         // Calendar.MONTH counts from zero, so 1 is added to show January as 1.
         mm = c.get(Calendar.MONTH) + 1;
         hh = c.get(Calendar.HOUR_OF_DAY);
         min = c.get(Calendar.MINUTE);

         sdd = twoDigits(dd);
         smm = twoDigits(mm);
         shh = twoDigits(hh);
         smin = twoDigits(min);

         // Gives "dd/mm  hh:mm" with two spaces, for example 5 March at 9:07 becomes "05/03
         // 09:07".
         ts = sdd + "/" + smm + "  " + shh + ":" + smin + "";

      } catch (Exception e) {
         // Any failure while reading the calendar yields this marker, so the message is still
         // built and stored.
         return "date_error";
      }

      return ts;
   }
   //-------------------------------------------------------------------------
   private static String twoDigits(int d)
   {
      // Pads values below ten with one zero: 7 gives "07", 12 gives "12".
      return (d < 10 ? "0" : "") + d;
   }
   //=========================================================================
}
/* vim: set ts=3 et sts=3 sw=3: */
