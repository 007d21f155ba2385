/*
 * Edits the app settings through popup choice groups and saves them to AppSettings. loadSettings
 * copies each setting into its choice's selected index, shows the current entry count and displays
 * the form. Save reads the indexes back, persists them and returns to the main list, while Cancel
 * returns without changing anything.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class SettingsForm extends Form implements CommandListener {

    private MiniKeeper keeper;

    private Command saveCommand;
    private Command cancelCommand;

    private ChoiceGroup lengthChoice;
    private ChoiceGroup alphaChoice;
    private ChoiceGroup numbersChoice;
    private ChoiceGroup symbolsChoice;
    private ChoiceGroup confirmDeleteChoice;
    private ChoiceGroup attemptsChoice;
    private ChoiceGroup showPasswordChoice;
    private StringItem entryCountItem;

    public SettingsForm(MiniKeeper keeper) {
        super("Mini Password Keeper");

        this.keeper = keeper;

        // When PhoneModel.isS40 reports true, Save is an ITEM command and Cancel a BACK command;
        // otherwise the types are swapped. commandAction compares labels only.
        if (PhoneModel.isS40(keeper)) {
            saveCommand = new Command("Save", Command.ITEM, 3);
            cancelCommand = new Command("Cancel", Command.BACK, 1);
        } else {
            saveCommand = new Command("Save", Command.BACK, 1);
            cancelCommand = new Command("Cancel", Command.ITEM, 3);
        }

        this.addCommand(saveCommand);
        this.addCommand(cancelCommand);

        // Options 4 to 16 sit at indexes 0 to 12, so a length's index is the length minus 4.
        lengthChoice = new ChoiceGroup("Random Password Length:",
            ChoiceGroup.POPUP,
            new String[] {"4","5","6","7","8","9","10","11","12","13","14","15",
                "16"}, null);
        // Every Yes/No group keeps Yes at index 0, which stands for true.
        alphaChoice = new ChoiceGroup("Random Includes Alpha:",
            ChoiceGroup.POPUP, new String[] {"Yes", "No"}, null);
        numbersChoice = new ChoiceGroup("Random Includes Numbers:",
            ChoiceGroup.POPUP, new String[] {"Yes", "No"}, null);
        symbolsChoice = new ChoiceGroup("Random Includes Symbols:",
            ChoiceGroup.POPUP, new String[] {"Yes", "No"}, null);
        confirmDeleteChoice = new ChoiceGroup("Confirm Delete:",
            ChoiceGroup.POPUP, new String[] {"Yes", "No"}, null);
        // Options 1 to 20 sit at indexes 0 to 19, so the index is the attempt count minus 1.
        attemptsChoice=new ChoiceGroup("Password Attempts:",
            ChoiceGroup.POPUP, new String[] {"1","2","3","4","5","6","7","8","9",
                "10","11","12","13","14","15","16","17","18","19","20"}, null);
        showPasswordChoice = new ChoiceGroup("Show Password:",
            ChoiceGroup.POPUP, new String[] {"Yes", "No"}, null);
        entryCountItem = new StringItem("Number of Entries:", "");

        this.append(lengthChoice);
        this.append(alphaChoice);
        this.append(numbersChoice);
        this.append(symbolsChoice);
        this.append(confirmDeleteChoice);
        this.append(attemptsChoice);
        this.append(showPasswordChoice);
        this.append(entryCountItem);

        this.setCommandListener(this);
    }

    public void loadSettings() {
        AppSettings appSettings = AppSettings.getInstance();

        // For example, minLength 8 selects index 4, the option "8"; minLength must lie in 4 to 16
        // to have a matching option.
        lengthChoice.setSelectedIndex(appSettings.minLength - 4, true);
        alphaChoice.setSelectedIndex(appSettings.useLetters ? 0 : 1, true);
        numbersChoice.setSelectedIndex(appSettings.useDigits ? 0 : 1, true);
        symbolsChoice.setSelectedIndex(appSettings.useSymbols ? 0 : 1, true);
        confirmDeleteChoice.setSelectedIndex(appSettings.confirmDelete ? 0 : 1,
            true);
        showPasswordChoice.setSelectedIndex(appSettings.showPassword ? 0 : 1,
            true);
        // maxAttempts must lie in 1 to 20 for an option to exist; for example, 3 selects index 2.
        attemptsChoice.setSelectedIndex(appSettings.maxAttempts-1,true);

        // Shows the count from the store's last loadTitles, which runs whenever the list reloads
        // its titles.
        entryCountItem.setText(String.valueOf(PasswordStore.getInstance().count));

        keeper.display.setCurrent(this);
    }


    public void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals(saveCommand.getLabel())) {
            AppSettings appSettings = AppSettings.getInstance();
            // Parses the selected option's text, so index 4 gives "8" and so 8.
            appSettings.minLength = Integer.parseInt(lengthChoice.getString(lengthChoice.getSelectedIndex()));
            appSettings.useLetters = (alphaChoice.getSelectedIndex() == 0);
            appSettings.useDigits = (numbersChoice.getSelectedIndex() == 0);
            appSettings.useSymbols = (symbolsChoice.getSelectedIndex() == 0);
            appSettings.confirmDelete = (confirmDeleteChoice.getSelectedIndex() == 0);
            appSettings.showPassword = (showPasswordChoice.getSelectedIndex() == 0);
            appSettings.maxAttempts = Integer.parseInt(attemptsChoice.getString(attemptsChoice.getSelectedIndex()));
            // Persists all fields together after they are assigned; refresh(false, 0) then shows
            // the list without reloading it.
            appSettings.save();

            keeper.mainMenu.refresh(false, 0);
        } else if (c.getLabel().equals(cancelCommand.getLabel())) {
            // Cancel leaves AppSettings untouched; the next loadSettings resets every choice from
            // it anyway.
            keeper.mainMenu.refresh(false, 0);
        }
    }
}
