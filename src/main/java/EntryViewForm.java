/*
 * Shows one stored entry read-only and offers Edit, Delete and Back. showEntry copies the entry's
 * fields into the string items, masking the password when required, and displays the form.
 * commandAction then hands the same entry to the edit form, deletes it by id, or returns to the
 * main list.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class EntryViewForm extends Form implements CommandListener {

    private MiniKeeper keeper;

    public StringItem titleItem = null;
    public StringItem usernameItem = null;
    public StringItem passwordItem = null;
    public StringItem websiteItem = null;
    public StringItem notesItem = null;

    private Command editCommand;
    private Command deleteCommand;
    private Command backCommand;

    /**
     * Entry currently shown; commandAction acts on it, so showEntry must have run first.
     */
    public PasswordEntry entry;

    public EntryViewForm(MiniKeeper keeper) {
        super("Mini Password Keeper");

        this.keeper = keeper;

        titleItem = new StringItem("Title:", "");
        usernameItem = new StringItem("Username:", "");
        passwordItem = new StringItem("Password:", "");
        websiteItem = new StringItem("Website:", "");
        notesItem = new StringItem("Notes:", "");

        this.append(titleItem);
        this.append(usernameItem);
        this.append(passwordItem);
        this.append(websiteItem);
        this.append(notesItem);

        addCommands();

        this.setCommandListener(this);
    }

    private void addCommands() {
        editCommand = new Command("Edit", Command.ITEM, 3);
        deleteCommand = new Command("Delete", Command.ITEM, 4);
        backCommand = new Command("Back", Command.BACK, 5);

        this.addCommand(editCommand);
        this.addCommand(deleteCommand);
        this.addCommand(backCommand);
    }

    public void showEntry(PasswordEntry entry) {
        this.entry = entry;
        this.setTitle(entry.title);
        titleItem.setText(entry.title);
        usernameItem.setText(entry.username);
        // With showPassword off, one asterisk replaces each character, so "abc" shows as "***" and
        // only the length is visible.
        if (!AppSettings.getInstance().showPassword) {
            String shownPassword = "";
            for (int i = 0; i < entry.password.length(); i++) {
                shownPassword += "*";
            }
            passwordItem.setText(shownPassword);
        } else {
            passwordItem.setText(entry.password);
        }
        websiteItem.setText(entry.website);
        notesItem.setText(entry.notes);

        keeper.display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        String label = c.getLabel();

        if (label.equals(editCommand.getLabel())) {
            // Opens the edit form filled with this entry; saving there updates the entry by its
            // id.
            keeper.entryEditForm.loadEntry(entry);
        } else if (label.equals(deleteCommand.getLabel())) {
            // Captured as a final local so the anonymous alert listener can still use it after
            // this method returns.
            final int id = entry.id;

            // prep confirmation dialog
            if (AppSettings.getInstance().confirmDelete) {
                String title = entry.title;

                Alert delAlert = new Alert("", "Are you sure you would " +
                    "like to remove the entry " + title +"?", null,
                    AlertType.INFO);
                Command delCmd = new Command("Yes", Command.OK, 1);
                Command backCmd = new Command("No", Command.CANCEL, 1);

                delAlert.addCommand(delCmd);
                delAlert.addCommand(backCmd);

                /* Delete the shown entry only when confirmed */
                delAlert.setCommandListener(new CommandListener() {
                    public void commandAction(Command c, Displayable d) {
                        // Any command other than No deletes; No just shows the same entry again.
                        if (c.getLabel().equals("No")) {
                            showEntry(entry);
                        } else {
                            // Deletes by store key rather than list position, then reloads the
                            // list asking for row id - 1. If that row does not exist, the list
                            // ignores the selection.
                            PasswordStore.getInstance().deleteRecord(id);
                            keeper.mainMenu.refresh(true, id - 1);
                        }
                    }
                });

                keeper.display.setCurrent(delAlert);
            } else {
                PasswordStore.getInstance().deleteRecord(id);
                keeper.mainMenu.refresh(true, id - 1);
            }
        } else {
            // Back returns to the list without reloading titles.
            keeper.mainMenu.refresh(false, 0);
        }
    }
}
