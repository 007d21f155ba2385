/*
 * Shows a form for creating or editing one password entry and writes it into PasswordStore.
 * loadEntry fills the five text fields from an entry, or blanks them and marks a fresh entry with
 * id -1, then shows the form. commandAction copies the fields back into that same entry object. It
 * then inserts or updates the entry depending on that id and returns to the main list with a row
 * selected.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EntryEditForm extends Form implements CommandListener {

    private MiniKeeper keeper;

    private Command saveCommand;
    private Command randomCommand;
    private Command cancelCommand;

    public TextField titleField;
    public TextField usernameField;
    public TextField passwordField;
    public TextField websiteField;
    public TextField notesField;

    /**
     * Set by every loadEntry call and written back on Save, so loadEntry must run before
     * commandAction.
     */
    public PasswordEntry entry;

    public EntryEditForm(MiniKeeper keeper) {
        super("New Password");

        this.keeper = keeper;

        titleField = new TextField("Title:", "", 100, TextField.ANY);
        usernameField = new TextField("Username:", "", 100, TextField.ANY);
        passwordField = new TextField("Password:", "", 128, TextField.ANY);
        websiteField = new TextField("Website:", "", 300, TextField.URL);
        notesField = new TextField("Notes:", "", 999, TextField.ANY);

        this.append(titleField);
        this.append(usernameField);
        this.append(passwordField);
        this.append(websiteField);
        this.append(notesField);

        addCommands();

        this.setCommandListener(this);
    }

    private void addCommands() {
        // When PhoneModel.isS40 reports true, Save and Cancel get OK and EXIT types, otherwise
        // BACK and ITEM. The type only affects where the device places each command, since
        // commandAction compares labels.
        if (PhoneModel.isS40(keeper)) {
            saveCommand = new Command("Save", Command.OK, 1);
        } else {
            saveCommand = new Command("Save", Command.BACK, 1);
        }

        randomCommand = new Command("Random Password", Command.ITEM, 3);

        if (PhoneModel.isS40(keeper)) {
            cancelCommand = new Command("Cancel", Command.EXIT, 1);
        } else {
            cancelCommand = new Command("Cancel", Command.ITEM, 2);
        }

        this.addCommand(saveCommand);
        this.addCommand(randomCommand);
        this.addCommand(cancelCommand);
    }

    public void loadEntry(PasswordEntry entry) {
        try {
            // Any exception from changing the constraint is ignored, so the form still opens.
            if (AppSettings.getInstance().showPassword) {
                this.passwordField.setConstraints(TextField.ANY);
            } else {
                this.passwordField.setConstraints(TextField.PASSWORD);
            }
        } catch (Exception e) {
            // do nothing
        }

        // Clears every field first so text from the previously loaded entry never carries over.
        this.titleField.setString("");
        this.usernameField.setString("");
        this.passwordField.setString("");
        this.websiteField.setString("http://");
        this.notesField.setString("");

        if (entry != null) {
            this.entry = entry;
            this.setTitle("Edit:" + entry.title);
            this.titleField.setString(entry.title);
            this.usernameField.setString(entry.username);
            this.passwordField.setString(entry.password);
            this.websiteField.setString(entry.website);
            this.notesField.setString(entry.notes);
        } else {
            this.setTitle("New Password");
            this.entry = new PasswordEntry();
            // -1 marks an entry not yet stored, which commandAction uses to choose insert over
            // update.
            this.entry.id = -1;
        }

        this.keeper.display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        String label = c.getLabel();

        if (label.equals(saveCommand.getLabel())) {
            // A title of only spaces counts as blank. The alert returns to this form afterwards
            // with the typed values kept.
            if (titleField.getString().trim().equals("")) {
                Alert blankTitleAlert = new Alert("", "You are not allowed " +
                    "to have a blank title.", null, AlertType.INFO);
                keeper.display.setCurrent(blankTitleAlert, this);
                return;
            }

            this.entry.title = this.titleField.getString();
            this.entry.password = this.passwordField.getString();
            this.entry.username = this.usernameField.getString();
            this.entry.website = this.websiteField.getString();
            this.entry.notes = this.notesField.getString();

            PasswordStore store = PasswordStore.getInstance();

            // Insert or update and set saved row
            int rowToSelect = 0;
            if (this.entry.id == -1) { // insert
                // addEntry gives the new entry the highest id plus one, so it sorts last and its
                // row is the old count. For example, with 3 entries in rows 0 to 2, the new one
                // lands in row 3.
                rowToSelect = store.count;
                store.addEntry(this.entry);
            } else { // update
                store.updateEntry(this.entry);
                rowToSelect = this.entry.id;
            }

            // true makes the list reload titles from the store before selecting the row.
            keeper.mainMenu.refresh(true, rowToSelect);
        } else if (label.equals(randomCommand.getLabel())) {
            passwordField.setString(AppSettings.generatePassword());
        } else {
            // Cancel, the only other command, returns to the list without reloading it and drops
            // the typed values.
            keeper.mainMenu.refresh(false, 0);
        }
    }
}
