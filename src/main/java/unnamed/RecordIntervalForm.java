/*
 * Screen for entering the recording interval in seconds. The numeric field starts from
 * Settings.getRecConfig(). OK parses the text and passes it to controller.setRecInterval. Every
 * command, OK or Cancel, then hands control back through controller.returnToPrevious().
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 
 * form to set record interval for recorder object
 * 
 */
public final class RecordIntervalForm extends Form
    implements CommandListener {
    private DeviceScanner controller; /** receives the chosen interval */
    private Command okCommand; /** confirm action */
    private Command cancelCommand; /** no action */
    private TextField intervalField; /** input value */


    public RecordIntervalForm(DeviceScanner controller) {
        super("Recording");
        this.controller = controller;
        createIntervalField();
        createCommands();
        setCommandListener(this);
    }

    /** process commands */
    public final void commandAction(Command command,
				    Displayable displayable) {
        // Cancel skips the parsing entirely, so the interval is left unchanged.
        if (command == this.okCommand) {    //  properties were set
            //  get interval
            String intervalStr = this.intervalField.getString();
            int interval;
            try {
                // An empty field, or text that does not parse, throws and is replaced by 10
                // seconds rather than being rejected.
                interval = Integer.valueOf(intervalStr);
            }
            catch (Exception e) {
                e.printStackTrace();
                interval = 10;
            }

            //set interval
            this.controller.setRecInterval(interval);
        }
        this.controller.returnToPrevious();
    }

    /** create confirm and cancel commands*/
    private void createCommands() {
        this.okCommand = new Command("OK", Command.SCREEN, 1);
        this.addCommand(this.okCommand);

        this.cancelCommand = new Command("Cancel",
					 Command.SCREEN, 2);
        this.addCommand(this.cancelCommand);

    }

    /** create intervall input */
    private void createIntervalField() {
        int intervalIni = Settings.getRecConfig();
        String intervalStr = String.valueOf(intervalIni);
        // The field is limited to 6 characters, so the largest value it can hold is 999999
        // seconds.
        this.intervalField =
            new TextField("Rec. interval in sec",
			  intervalStr, 6, TextField.NUMERIC);
        this.append(this.intervalField);
    }
}
