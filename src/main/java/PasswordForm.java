/*
 * Login screen shown at start-up when a master password exists. It compares the trimmed entry with
 * the stored password and opens the main list on a match. It counts wrong entries and quits the
 * application once the configured limit is passed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PasswordForm extends Form implements CommandListener
{
    private MiniKeeper keeper;
    private TextField passwordInput;
    private Command okCommand;
    private Command closeCommand;
    /**
     * Numbers the entry being made, starting at 1; each wrong entry increments it before it is
     * compared with maxAttempts.
     */
    public int attempts = 1;

    public PasswordForm(MiniKeeper midlet)
    {
        super("Mini Password Keeper");
        this.keeper = midlet;

        passwordInput = new TextField("Enter Password","",128,TextField.PASSWORD);

        // The OK command's type depends on the phone-model check, and the Close command is left
        // out when isS60 returns true.
        if (PhoneModel.isS40(midlet)) {
            okCommand = new Command("OK", Command.OK, 1);
        } else {
            okCommand = new Command("OK", Command.BACK, 1);
        }
        closeCommand = new Command("Close", Command.CANCEL, 1);

        this.addCommand(okCommand);
        if( !PhoneModel.isS60(midlet) ) {
            this.addCommand(closeCommand);
        }
        this.append( passwordInput );

        this.setCommandListener( this );
    }


    public final void show() {
        keeper.display.setCurrent( this );
    }


    public final void commandAction(Command command, Displayable displayable)
    {
        // Commands are told apart by label, and any command other than OK falls through to
        // quitting.
        if( command.getLabel().equals( okCommand.getLabel() ) ) {
            AppSettings settings = AppSettings.getInstance();
            String password = passwordInput.getString().trim();

            if( password.equals(settings.password) ) {
                keeper.mainMenu.refresh(true, 0);
                return;
            } else if( password.equals("") ) {
                // Empty input is ignored and does not count as an attempt
                return;
            } else {
                passwordInput.setString("");
                attempts++;
                // Example: with maxAttempts 10, the first wrong entry shows attempt 2/10. The
                // tenth wrong entry raises the count to 11, which exceeds the limit, so the user
                // gets ten tries in total.
                if( attempts <= settings.maxAttempts ) {
                    passwordInput.setLabel("Password incorrect. Please try again. Attempt:"
                            + "(" + attempts + "/" + settings.maxAttempts + ")");
                    return;
                }
            }
        }

        // Closing, or too many failed attempts, quits the application
        keeper.notifyDestroyed();
    }
}
