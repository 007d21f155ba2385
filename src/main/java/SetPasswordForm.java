/*
 * Form for choosing the master password, used both for first-time setup and for changing an
 * existing password. The two entries must match after trimming. A match saves the new password
 * through AppSettings and moves to the main list: directly on first setup, or after a confirmation
 * alert on a change. The commands are rebuilt every time the form is shown, because their labels
 * and presence depend on whether a password is stored and on the phone-model check.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SetPasswordForm extends Form implements CommandListener
{
    private MiniKeeper keeper;
    private Command okCommand;
    private Command cancelCommand;

    private TextField newPasswordInput;
    private TextField confirmPasswordInput;

    public SetPasswordForm(MiniKeeper keeper)
    {
        super("Mini Password Keeper");
        this.keeper = keeper;

        updateCommands();

        newPasswordInput = new TextField("Please choose a new password:", "", 128, TextField.PASSWORD);
        confirmPasswordInput = new TextField("Please confirm your new password:", "", 128, TextField.PASSWORD);

        this.append(newPasswordInput);
        this.append(confirmPasswordInput);

        this.setCommandListener(this);
    }


    /**
     * On the first call both commands are still null; the catch keeps that case from aborting
     * construction.
     */
    private void updateCommands()
    {
        try
        {
            this.removeCommand(okCommand);
            this.removeCommand(cancelCommand);
        } catch( Exception e )
        {
            
        }

        // When isS60 returns true, the OK command uses the CANCEL type, and a Cancel command is
        // created only once a password exists. Otherwise the second command is labelled Close
        // during first setup and Cancel afterwards.
        if( PhoneModel.isS60(keeper) ) {
            okCommand= new Command("OK", Command.CANCEL, 1);
            if( !AppSettings.getInstance().password.equals("") ) {
                cancelCommand = new Command("Cancel", Command.CANCEL, 3);
            }
        } else {
            okCommand= new Command("OK", Command.OK, 1);
            if( AppSettings.getInstance().password.equals("") ) {
                cancelCommand = new Command("Close", Command.CANCEL, 3);
            } else {
                cancelCommand = new Command("Cancel", Command.CANCEL, 3);
            }
        }

        this.addCommand( okCommand );
        if( cancelCommand != null ) {
            this.addCommand( cancelCommand );
        }
    }

    /**
     * Clears both fields so text from an earlier attempt is never shown again.
     */
    public final void show() {
        updateCommands();
        newPasswordInput.setString("");
        confirmPasswordInput.setString("");
        keeper.display.setCurrent( this );
    }
    

    public final void commandAction(Command command, Displayable displayable) 
    {
        String label = command.getLabel();
        // Commands are matched by label; the second command's label is compared only when the
        // first comparison fails.
        if( label.equals(okCommand.getLabel())) 
        {
            String newPassword = newPasswordInput.getString().trim();
            String confirmPassword = confirmPasswordInput.getString().trim();
            
            // On a mismatch both fields are cleared and the alert returns to this form.
            if( !newPassword.equals(confirmPassword)) {
                newPasswordInput.setString("");
                confirmPasswordInput.setString("");

                Alert alert = new Alert("", "The values you entered did not match.", null, AlertType.INFO);
                keeper.display.setCurrent(alert, this);
                return;
            }

            // Two matching empty entries change nothing and leave the form open.
            if( !newPassword.equals("") )
            {
                AppSettings settings = AppSettings.getInstance();
                // Checked before the field is overwritten, because afterwards the password is
                // never empty.
                boolean isNew = settings.password.equals("");

                settings.password = newPassword;

                settings.save();

                // A first-time password goes straight to the main list
                if( isNew ) {
                    // refresh receives the main list's current selection.
                    keeper.mainMenu.refresh( true, keeper.mainMenu.getSelectedIndex() );
                    return;
                } else {
                    Alert alert = new Alert("", "Your password has been changed successfully.", null, AlertType.INFO);
                    keeper.display.setCurrent(alert, keeper.mainMenu);
                    return;
                }
            }
        } 
        else if(label.equals(cancelCommand.getLabel()))
        {
            // Without any password set, cancelling quits the application
            if(AppSettings.getInstance().password.equals(""))
            {
                keeper.notifyDestroyed();
                return;
            }

            // The stored password is left unchanged, and the alert closes onto the main list.
            Alert alert = new Alert("", "Your password has not been changed.", null, AlertType.INFO);
            keeper.display.setCurrent(alert, keeper.mainMenu);
        }
    }
}
