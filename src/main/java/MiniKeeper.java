/*
 * Application entry point. It builds every screen once, and each screen keeps a reference back to
 * this object so it can use the shared Display and switch to sibling screens. On start it opens
 * the password-setup form when no master password is stored, and the login form otherwise. On
 * destroy it closes the shared record store.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MiniKeeper extends MIDlet {
    public Display display;

    public PasswordListScreen mainMenu;

    public EntryEditForm entryEditForm;

    public PasswordForm passwordForm;

    public EntryViewForm entryViewForm;

    public SettingsForm settingsForm;

    public SetPasswordForm setPasswordForm;

    public UnlockForm unlockForm;

    
    public MiniKeeper()
    {
        display = Display.getDisplay(this);
        mainMenu = new PasswordListScreen(this);
        entryEditForm = new EntryEditForm(this);
        passwordForm = new PasswordForm(this);
        entryViewForm = new EntryViewForm(this);
        settingsForm = new SettingsForm(this);
        setPasswordForm = new SetPasswordForm(this);
        unlockForm = new UnlockForm(this);
    }


    public void startApp() 
    {
        // MIDP also calls startApp after a pause, so resuming returns to one of these two forms.
        if( AppSettings.getInstance().password.equals(""))
        {
            setPasswordForm.show();
        }
        else
            passwordForm.show();

    }


    public void pauseApp() {
    }


    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        KeyValueStore.getInstance().close();
    }

    
}
