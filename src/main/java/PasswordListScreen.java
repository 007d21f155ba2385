/*
 * Main list screen showing one row per stored entry title and routing each action on the entries.
 * refresh reloads titles from PasswordStore, rebuilds the commands to fit the entry count and
 * settings, and selects a row. commandAction maps the selected row index to a stored entry through
 * PasswordStore, which keeps positions in the same id order as the rows. Other screens return here
 * through refresh, passing false when the store did not change.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class PasswordListScreen extends List implements CommandListener {

    private MiniKeeper keeper;

    private Command newCommand;
    private Command viewCommand;
    private Command editCommand;
    private Command deleteCommand;
    private Command upCommand;
    private Command downCommand;
    private Command passwordCommand;
    private Command optionsCommand;
    private Command closeCommand;
    private Command unlockCommand;

    public PasswordListScreen(MiniKeeper keeper) {
        super("Mini Password Keeper", List.IMPLICIT);

        this.keeper = keeper;
        this.setCommandListener(this);
    }

    /**
     * Commands are recreated on every call, so the old objects are removed first; otherwise each
     * refresh would add another set.
     */
    private void updateCommands() {
        // remove commands if there are any
        try {
            this.removeCommand(newCommand);
            this.removeCommand(viewCommand);
            this.removeCommand(editCommand);
            this.removeCommand(deleteCommand);
            this.removeCommand(upCommand);
            this.removeCommand(downCommand);
            this.removeCommand(passwordCommand);
            this.removeCommand(optionsCommand);
            this.removeCommand(closeCommand);
            this.removeCommand(unlockCommand);
        } catch (Exception e) {e.printStackTrace();
        }

        if (PhoneModel.isS40(keeper)) {
            newCommand = new Command("New", Command.EXIT, 1);
        } else if (PhoneModel.isS60(keeper)) {
            newCommand = new Command("New", Command.CANCEL, 1);
        } else {
            newCommand = new Command("New", Command.EXIT, 0);
        }

        viewCommand = new Command("View", Command.ITEM, 2);
        editCommand = new Command("Edit", Command.ITEM, 3);
        deleteCommand = new Command("Delete", Command.ITEM, 4);
        // label depends on whether a password has been set
        String setPW="Set Password";
        // The label reads Set Password until a non-blank app password exists.
        if(!AppSettings.getInstance().password.trim().equals(""))
        {
            setPW="Change Password";
        }
        upCommand = new Command("Up", Command.ITEM, 5);
        downCommand = new Command("Down", Command.ITEM, 6);
        passwordCommand = new Command(setPW, Command.ITEM, 7);
        optionsCommand = new Command("Options", Command.ITEM, 8);
        unlockCommand = new Command("Unclok", Command.ITEM, 9);
        closeCommand = new Command("Close", Command.ITEM, 10);
        
        this.addCommand(newCommand);

        int count = PasswordStore.getInstance().count;
        // View, Edit and Delete appear only with at least one entry, Up and Down only with two or
        // more.
        if (count != 0) {
            // entries exist
            this.addCommand(viewCommand);
            this.addCommand(editCommand);
            this.addCommand(deleteCommand);
        }
        if (count > 1) {
            // more than one entry
            this.addCommand(upCommand);
            this.addCommand(downCommand);
        }

        this.addCommand(passwordCommand);
        this.addCommand(optionsCommand);
        // Unlock is offered only while the app is not activated.
        if(!AppSettings.getInstance().activated) {
            this.addCommand(unlockCommand);
        }
        // Close is left out when PhoneModel.isS60 reports true.
        if (!PhoneModel.isS60(keeper)) {
            this.addCommand(closeCommand);
        }
    }

    public void refresh(boolean refreshTitles, int selection) {
        Image icon = null;
        try {
            // If the icon cannot be loaded, it stays null and rows are text-only.
            icon = Image.createImage("/minikps.png");
        } catch (Exception e) {e.printStackTrace();
        }

        if (refreshTitles) {
            // loadTitles also rebuilds the store's position-to-id list and count. It must
            // therefore run before updateCommands reads count and before any later lookup by
            // position.
            String[] titles = PasswordStore.getInstance().loadTitles();

            this.deleteAll();

            updateCommands();

            int len = titles.length;
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    this.append(titles[i], icon);
                }
            } else {
                // An empty store still shows one placeholder row, so size() is then 1, not 0.
                this.append("* No Passwords *", icon);
            }

            try {
                // An out-of-range selection, such as -1 after removing the first row, throws and
                // is ignored.
                this.setSelectedIndex(selection , true);
            } catch (Exception e) {}
        }

        // With refreshTitles false the list is just shown again as it was.
        keeper.display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        String label = c.getLabel();

        // Rows are counted, not entries. The placeholder row of an empty list counts as one, which
        // still allows the first entry, and the third entry is the last one allowed.
        if (label.equals(newCommand.getLabel())) {
            // the trial version is limited to three entries
            if( ( AppSettings.getInstance().activated )||( this.size() < 3 ) )
            {
                keeper.entryEditForm.loadEntry(null);
            } else {
                Alert alertMsg = new Alert("NOTE", "This's only a trial version. Please get a registeration key from the handango.com and active your mini keeper. Thanks!",null,AlertType.INFO);
                Command allowUnlock = new Command("Unlock", Command.OK, 1);
                Command notAllowUnlock = new Command("Continue Try", Command.CANCEL, 1);
                alertMsg.addCommand(allowUnlock);
                alertMsg.addCommand(notAllowUnlock);
                // Unlock opens the unlock form; any other command returns to the list unchanged.
                alertMsg.setCommandListener(new CommandListener() {
                    public void commandAction(Command c, Displayable d) {
                        String label = c.getLabel();
                        if (label.equals("Unlock")) {
                            keeper.unlockForm.show();
                        } else {
                            // back to the list
                            refresh(false, 0);
                        }
                    }
                });
                keeper.display.setCurrent(alertMsg);
            }
            // Returns so New never reaches the entry lookup below.
            return;
        }

        PasswordEntry entry = null;
        try {
            // With no stored entries, loadEntry returns an empty entry rather than null; any
            // exception leaves entry null.
            entry = PasswordStore.getInstance().loadEntry(this.getSelectedIndex());
        } catch (Exception e) {
        }

        // SELECT_COMMAND arrives when a row of the implicit list is activated, so it opens the
        // view like View does. The count check stops the placeholder row from opening an empty
        // entry.
        if (label.equals(viewCommand.getLabel()) || c.equals(List.SELECT_COMMAND)) {
            int count = PasswordStore.getInstance().count;
            if (count != 0 && entry != null) {
                keeper.entryViewForm.showEntry(entry);
            }
        } else if (label.equals(editCommand.getLabel())) {
            if (entry != null) {
                keeper.entryEditForm.loadEntry(entry);
            }
        } else if (label.equals(deleteCommand.getLabel())) {
            // prep confirmation dialog
            if (AppSettings.getInstance().confirmDelete) {
                String title = this.getString(this.getSelectedIndex());

                Alert delAlert = new Alert("", "Are you sure you would " +
                    "like to remove the entry " + title +"?", null,
                    AlertType.INFO);
                Command delCmd = new Command("Yes", Command.OK, 1);
                Command backCmd = new Command("No", Command.CANCEL, 1);

                delAlert.addCommand(delCmd);
                delAlert.addCommand(backCmd);

                /* Delete the selected entry only when confirmed */
                delAlert.setCommandListener(new CommandListener() {
                    public void commandAction(Command c, Displayable d) {
                        if (c.getLabel().equals("No")) {
                            refresh(false, 0);
                        } else {
                            // The selection is read when Yes is pressed and deleted by position
                            // through the store's id list. The row above is then selected; for
                            // example, deleting row 2 selects row 1.
                            int index = getSelectedIndex();
                            PasswordStore.getInstance().deleteEntry(index);
                            refresh(true, index - 1);
                        }
                    }
                });

                keeper.display.setCurrent(delAlert);
            } else {
                PasswordStore.getInstance().deleteEntry(this.getSelectedIndex());
                // The list still holds the old rows here, so getSelectedIndex returns the deleted
                // row's index.
                this.refresh(true, this.getSelectedIndex() - 1);
            }
        } else if (label.equals(passwordCommand.getLabel())) {
            keeper.setPasswordForm.show();
        } else if (label.equals(optionsCommand.getLabel())) {
            keeper.settingsForm.loadSettings();
        } else if (label.equals(closeCommand.getLabel())) {
            // Closes the shared key-value store, then tells the platform the MIDlet has ended.
            KeyValueStore.getInstance().close();
            keeper.notifyDestroyed();
        } else if (label.equals(upCommand.getLabel())) {
            int index = this.getSelectedIndex();
            // moveUp swaps the ids of this entry and the one above, so after reloading, the
            // selection follows the moved entry to index - 1.
            if (index > 0) {
                PasswordStore.getInstance().moveUp(index);
                this.refresh(true, index - 1);
            }
        } else if (label.equals(downCommand.getLabel())) {
            int index = this.getSelectedIndex();
            // The last row cannot move down; otherwise ids are swapped with the next entry and the
            // selection moves to index + 1.
            if (index < (this.size() - 1)) {
                PasswordStore.getInstance().moveDown(index);
                this.refresh(true, index + 1);
            }
        } else if (label.equals(unlockCommand.getLabel())) {
            keeper.unlockForm.show();
        }
    }
}
