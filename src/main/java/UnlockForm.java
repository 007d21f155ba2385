/*
 * Activation screen. The user types a key; if it matches the fixed key, the activation flag is set
 * and saved through AppSettings and the main list returns with a thank-you alert. A wrong key
 * shows an alert and stays on this form. Cancel returns to the main list without changing
 * anything.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class UnlockForm extends Form implements CommandListener
{
    private MiniKeeper keeper;
    public TextField keyInput;

    public UnlockForm(MiniKeeper keeper)
    {
        super("Unlock Mini Keeper");
        this.keeper = keeper;

        try
        {
            // Input is limited to 12 characters.
            keyInput = new TextField("Please input the registeration key", "", 12, TextField.ANY);
            this.append(keyInput);

            this.addCommand( new Command("Ok", Command.ITEM, 1));
            this.addCommand( new Command("Cancel", Command.CANCEL, 3));
            this.setCommandListener( this );
        } catch( Exception e ) {

        }

        this.setCommandListener( this );
    }

    public final void show()
    {
        keeper.display.setCurrent( this );
    }


    public final void commandAction(Command command, Displayable displayable)
    {
        String label = command.getLabel();
        // Commands are matched by their literal labels, so these strings must stay in step with
        // the labels added in the constructor.
        if( label.equals("Ok") ) 
        {
            String key;
            // The entry is trimmed and upper-cased before the comparison, so case and surrounding
            // spaces do not matter.
            if (( key = keyInput.getString()) != null && key.trim().toUpperCase().equals("M2TK7G") )
            {
                Alert alert = new Alert("Thanks", "Congrates! Your mini keeper has been actived successfully.", null, AlertType.INFO);
                // Both alerts stay on screen until the user dismisses them.
                alert.setTimeout(Alert.FOREVER);
                AppSettings settings = AppSettings.getInstance();
                settings.activated = true;
                settings.save();
                // The list is refreshed with true and its current selection before the alert is
                // shown over it.
                keeper.mainMenu.refresh( true, ((List)keeper.mainMenu).getSelectedIndex() );
                keeper.display.setCurrent(alert, keeper.mainMenu);
                return;
            }
            Alert alert = new Alert("Sorry", "Not a valid key! Please check it and try again!", null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            keeper.display.setCurrent(alert, this);
            return;
        }

        if( label.equals("Cancel") ) {
            // Cancel refreshes the list with false and position 0, and the activation flag is left
            // as it was.
            keeper.mainMenu.refresh( false, 0 );
        }
    }
}
