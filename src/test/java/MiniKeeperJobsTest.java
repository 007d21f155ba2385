/*
 * Drives the MiniKeeper MIDlet from its first screen through Phone, pressing commands by label and
 * filling fields on whatever screen is current. It then checks the screen shown, the list rows or
 * alert text, and the state kept in AppSettings, PasswordStore and KeyValueStore. Every test
 * begins with Phone.start, which gives a phone with an empty record store and reset singletons, so
 * no test sees another's entries or options. The private helpers build the usual starting points
 * and wrap the common gestures. keeper must be reassigned after each start or restart, because a
 * restart runs a new MIDlet instance whose forms are new objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each job of Mini Keeper, worked from the MIDlet's start as a trial user would. */
public class MiniKeeperJobsTest {

    /**
     * The running MIDlet whose forms the assertSame checks compare against; a stale instance from
     * before a restart would fail every identity check.
     */
    private MiniKeeper keeper;

    /** A new phone where the master password "pw" has just been chosen. */
    private void atList(String model) throws Exception {
        // Assigning keeper here matters because the helpers below read keeper.mainMenu and
        // keeper.entryEditForm.
        keeper = Phone.start(model);
        // The first-start form asks for the new password twice, so both fields get the same value
        // and OK is accepted.
        Phone.type(0, "pw");
        Phone.type(1, "pw");
        Phone.press("OK");
        assertSame(keeper.mainMenu, Phone.screen());
    }

    /** The list of A, B and C: as many entries as the trial holds. */
    private void atListOfThree() throws Exception {
        // A null model writes no NokiaPhoneModel property, so the default soft key layout is used.
        atList(null);
        add("A", "1");
        add("B", "2");
        add("C", "3");
    }

    private void add(String title, String password) throws Exception {
        Phone.press("New");
        assertSame(keeper.entryEditForm, Phone.screen());
        // Item 0 is the title and item 2 the password; item 1 keeps whatever the form put there.
        Phone.type(0, title);
        Phone.type(2, password);
        Phone.press("Save");
    }

    private List<String> rows() throws Exception {
        // Fully qualified because java.util.List is imported; the cast fails with
        // ClassCastException if the current screen is not a list.
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) Phone.screen();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // The placeholder row on an empty list is returned like any other row, so an empty
            // store reads as one row.
            rows.add(list.getString(i));
        }
        return rows;
    }

    private void pick(int row) throws Exception {
        // Selects directly on the main menu object rather than through key events, so it works
        // even while another screen is showing.
        keeper.mainMenu.setSelectedIndex(row, true);
    }

    private String alertText() throws Exception {
        return ((Alert) Phone.screen()).getString();
    }

    private String field(int item) throws Exception {
        Object shown = ((Form) Phone.screen()).get(item);
        // View forms may show StringItems where edit forms show TextFields; any other item type
        // fails the StringItem cast.
        return shown instanceof TextField ? ((TextField) shown).getString() : ((StringItem) shown).getText();
    }

    /** Options: picks row of the item-th setting and saves. */
    private void setOption(int item, int row) throws Exception {
        Phone.press("Options");
        // Each choose sets one popup before Save, so several settings can be changed in one visit
        // only by calling choose directly, as randomPasswordFollowsTheOptions does.
        Phone.choose(item, row);
        Phone.press("Save");
    }

    @Test
    public void firstStartAsksForThePasswordTwice() throws Exception {
        keeper = Phone.start(null);
        assertSame(keeper.setPasswordForm, Phone.screen());
        Phone.type(0, "one");
        Phone.type(1, "two");
        Phone.press("OK");
        // Mismatched entries are refused with an alert, and OK on that alert returns to the same
        // set-password form.
        assertEquals("The values you entered did not match.", alertText());
        Phone.press("OK");
        assertSame(keeper.setPasswordForm, Phone.screen());
        // Close is offered on the set-password form and ends the MIDlet without storing a
        // password.
        Phone.press("Close");
        assertTrue(Phone.ended());

        // atList starts a new phone, so the failed first start leaves nothing behind.
        atList(null);
        assertEquals(Arrays.asList("* No Passwords *"), rows());
        assertEquals("pw", AppSettings.getInstance().password);
    }

    @Test
    public void laterStartAsksForThePassword() throws Exception {
        atList(null);
        // Restart keeps the record store, so a stored password sends the user to the login form
        // instead of the set-password form.
        keeper = Phone.restart();
        assertSame(keeper.passwordForm, Phone.screen());
        // An empty OK leaves the label as "Enter Password"; only the wrong password after it makes
        // the label show the attempt count, here 2 of the default 10.
        Phone.press("OK");
        assertEquals("Enter Password", ((Form) Phone.screen()).get(0).getLabel());
        Phone.type(0, "wrong");
        Phone.press("OK");
        assertTrue(((Form) Phone.screen()).get(0).getLabel().endsWith("Attempt:(2/10)"));
        Phone.type(0, "pw");
        Phone.press("OK");
        assertSame(keeper.mainMenu, Phone.screen());

        keeper = Phone.restart();
        Phone.press("Close");
        assertTrue(Phone.ended());

        keeper = Phone.restart();
        // Nine wrong tries, 1 through 9, keep the MIDlet running; the tenth wrong try below
        // reaches the limit of ten and ends it.
        for (int tries = 1; tries < 10; tries++) {
            Phone.type(0, "wrong");
            Phone.press("OK");
        }
        assertFalse(Phone.ended());
        Phone.type(0, "wrong");
        Phone.press("OK");
        assertTrue(Phone.ended());
    }

    @Test
    public void newStoresTheEntry() throws Exception {
        atList(null);
        // A title of one space is refused as blank, and the alert's OK returns to the edit form
        // with the typed password still in item 2.
        add(" ", "secret");
        assertEquals("You are not allowed to have a blank title.", alertText());
        Phone.press("OK");
        assertSame(keeper.entryEditForm, Phone.screen());
        assertEquals("secret", field(2));
        Phone.type(0, "Mail");
        Phone.press("Save");
        assertEquals(Arrays.asList("Mail"), rows());
        // The first saved entry is stored at index 0 with its password as typed.
        assertEquals("secret", PasswordStore.getInstance().loadEntry(0).password);

        add("Bank", "x");
        assertEquals(Arrays.asList("Mail", "Bank"), rows());
        Phone.press("New");
        Phone.type(0, "Shop");
        // Cancel drops the typed title, so both the list and the stored titles stay at two.
        Phone.press("Cancel");
        assertEquals(Arrays.asList("Mail", "Bank"), rows());
        assertEquals(2, PasswordStore.getInstance().loadTitles().length);
    }

    @Test(timeout = 20000)
    public void randomPasswordFollowsTheOptions() throws Exception {
        atList(null);
        Phone.press("Options");
        Phone.choose(0, 8);   // length 12
        Phone.choose(1, 1);   // no letters
        Phone.choose(3, 1);   // no symbols
        Phone.press("Save");
        Phone.press("New");
        Phone.press("Random Password");
        // The message argument shows the generated password if the pattern check fails.
        assertTrue(field(2), field(2).matches("[0-9]{12}"));
        Phone.press("Cancel");
        setOption(2, 1);   // no numbers either: nothing to pick from
        Phone.press("New");
        Phone.press("Random Password");
        // With letters, numbers and symbols all turned off, the generated password is empty.
        assertEquals("", field(2));
    }

    @Test
    public void viewShowsTheEntry() throws Exception {
        atList(null);
        // Select on the empty list's placeholder row opens nothing and stays on the main menu.
        Phone.select();
        assertSame(keeper.mainMenu, Phone.screen());
        add("Mail", "secret");
        Phone.press("View");
        assertSame(keeper.entryViewForm, Phone.screen());
        assertEquals("Mail", field(0));
        assertEquals("secret", field(2));
        Phone.press("Back");

        // After Save the main menu is current again, so select below opens the view with the new
        // option applied.
        setOption(6, 1);   // Show Password: No
        Phone.select();
        assertSame(keeper.entryViewForm, Phone.screen());
        assertEquals("******", field(2));
    }

    @Test
    public void editUpdatesTheEntry() throws Exception {
        atList(null);
        add("Mail", "old");
        // Edit opens the form filled from the stored entry, so item 2 shows the saved password.
        Phone.press("Edit");
        assertEquals("old", field(2));
        Phone.type(2, "new");
        Phone.press("Save");
        assertEquals("new", PasswordStore.getInstance().loadEntry(0).password);

        Phone.press("View");
        // Edit is offered from the view form too; changing only the title leaves the stored
        // password as it was.
        Phone.press("Edit");
        Phone.type(0, "Post");
        Phone.press("Save");
        assertEquals(Arrays.asList("Post"), rows());
        assertEquals("new", PasswordStore.getInstance().loadEntry(0).password);

        add("Bank", "b$|c");   // the separator in a password leaves the id unread
        Phone.press("Edit");
        Phone.press("Save");
        assertEquals(Arrays.asList("Post", "Bank"), rows());
    }

    @Test
    public void deleteAsksWhenConfirmDeleteIsOn() throws Exception {
        atList(null);
        add("Mail", "a");
        add("Bank", "b");
        pick(0);
        Phone.press("Delete");
        // The confirmation names the selected entry's title.
        assertEquals("Are you sure you would like to remove the entry Mail?", alertText());
        Phone.press("No");
        assertEquals(Arrays.asList("Mail", "Bank"), rows());
        Phone.press("Delete");
        Phone.press("Yes");
        assertEquals(Arrays.asList("Bank"), rows());

        // Delete is offered on the view form as well, and after Yes the list returns to its
        // placeholder row.
        Phone.press("View");
        Phone.press("Delete");
        Phone.press("Yes");
        assertEquals(Arrays.asList("* No Passwords *"), rows());

        add("Shop", "c");
        setOption(4, 1);   // Confirm Delete: No
        // With confirmation off, Delete removes the entry at once without an alert.
        Phone.press("Delete");
        assertEquals(Arrays.asList("* No Passwords *"), rows());

        add("Mail", "a");
        add("Bank", "b$|c");   // the separator in a password leaves the id unread
        // Row 1 is Bank, the entry whose password holds the separator.
        pick(1);
        Phone.press("Delete");
        assertEquals(Arrays.asList("Mail"), rows());
    }

    @Test
    public void upAndDownReorderTheList() throws Exception {
        atListOfThree();
        // Trace: rows A, B, C; picking row 2 and pressing Up swaps C with B, giving A, C, B, and
        // the selection follows C to row 1.
        pick(2);
        Phone.press("Up");
        assertEquals(Arrays.asList("A", "C", "B"), rows());
        assertEquals(1, keeper.mainMenu.getSelectedIndex());
        pick(0);
        // Down on row 0 swaps A with C, giving C, A, B.
        Phone.press("Down");
        assertEquals(Arrays.asList("C", "A", "B"), rows());
        assertEquals(Arrays.asList("C", "A", "B"), Arrays.asList(PasswordStore.getInstance().loadTitles()));
        // Row 1 is A, and its password "1" shows that the stored entries moved with their titles.
        assertEquals("1", PasswordStore.getInstance().loadEntry(1).password);
    }

    @Test
    public void changePassword() throws Exception {
        atList(null);
        Phone.press("Change Password");
        assertEquals(Arrays.asList("OK", "Cancel"), Phone.labels());
        Phone.press("Cancel");
        // Cancel on the change form still shows an alert, and its OK leads back to the main menu.
        assertEquals("Your password has not been changed.", alertText());
        Phone.press("OK");
        Phone.press("Change Password");
        Phone.type(0, "new");
        Phone.type(1, "new");
        Phone.press("OK");
        assertEquals("Your password has been changed successfully.", alertText());

        // After a restart only the new password opens the list.
        keeper = Phone.restart();
        Phone.type(0, "new");
        Phone.press("OK");
        assertSame(keeper.mainMenu, Phone.screen());
    }

    @Test
    public void optionsAreSavedOrLeft() throws Exception {
        atList(null);
        add("Mail", "a");
        Phone.press("Options");
        assertSame(keeper.settingsForm, Phone.screen());
        assertEquals("1", field(7));
        // Row indices of the popups are not the values; the trailing comments give the value each
        // row sets.
        Phone.choose(0, 4);   // length 8
        Phone.choose(5, 2);   // 3 attempts
        Phone.press("Save");
        assertSame(keeper.mainMenu, Phone.screen());
        Phone.press("Options");
        Phone.choose(0, 0);
        // Cancel throws away the popup change, so minLength stays at the 8 saved before.
        Phone.press("Cancel");
        assertEquals(8, AppSettings.getInstance().minLength);

        // The restart reads settings from the record store, so both saved options outlive the
        // MIDlet.
        keeper = Phone.restart();
        assertEquals(8, AppSettings.getInstance().minLength);
        assertEquals(3, AppSettings.getInstance().maxAttempts);
    }

    @Test
    public void trialStopsAtThreeEntries() throws Exception {
        atListOfThree();
        Phone.press("New");
        // With three entries, New shows a NOTE screen offering to unlock or continue instead of
        // the edit form.
        assertEquals("NOTE", Phone.screen().getTitle());
        assertEquals(Arrays.asList("Unlock", "Continue Try"), Phone.labels());
        // Continue Try returns to the list without opening the edit form.
        Phone.press("Continue Try");
        assertSame(keeper.mainMenu, Phone.screen());
        Phone.press("New");
        Phone.press("Unlock");
        assertSame(keeper.unlockForm, Phone.screen());
        Phone.press("Cancel");
        assertSame(keeper.mainMenu, Phone.screen());
        // The main menu has its own Unclok command that opens the same unlock form.
        Phone.press("Unclok");
        assertSame(keeper.unlockForm, Phone.screen());
    }

    @Test
    public void unlockRefusesAWrongKey() throws Exception {
        atListOfThree();
        Phone.press("Unclok");
        Phone.type(0, "WRONGKEY");
        Phone.press("Ok");
        // A refused key shows a "Sorry" screen whose OK returns to the unlock form, and the
        // activation flag stays false.
        assertEquals("Sorry", Phone.screen().getTitle());
        Phone.press("OK");
        assertSame(keeper.unlockForm, Phone.screen());
        assertFalse(AppSettings.getInstance().activated);
        Phone.press("Cancel");
        Phone.press("New");
        // After a refused key the trial limit still applies to New.
        assertEquals("NOTE", Phone.screen().getTitle());
    }

    @Test
    public void closeKeepsEverythingForTheNextStart() throws Exception {
        atList(null);
        add("A", "1");
        add("B", "2");
        pick(1);
        // Picking B at row 1 and pressing Up gives B, A, the order checked after the restart.
        Phone.press("Up");
        setOption(4, 1);   // Confirm Delete: No
        Phone.press("Close");
        assertTrue(Phone.ended());
        // Close must also close the record store before the MIDlet ends.
        assertClosed();

        keeper = Phone.restart();
        Phone.type(0, "pw");
        Phone.press("OK");
        assertEquals(Arrays.asList("B", "A"), rows());
        assertFalse(AppSettings.getInstance().confirmDelete);
        // Calling destroyApp directly must close the record store just as the Close command does.
        MIDletBridge.getMIDletAccess(keeper).destroyApp(true);
        assertClosed();
    }

    private void assertClosed() throws Exception {
        try {
            // MIDP throws RecordStoreNotOpenException from getNumRecords on a closed store, so
            // reaching fail means the store was left open.
            KeyValueStore.getInstance().recordStore.getNumRecords();
            fail("store still open");
        } catch (RecordStoreNotOpenException expected) {
        }
    }

    private int typeOf(String label) throws Exception {
        for (Command command : Phone.commands()) {
            if (command.getLabel().equals(label)) {
                return command.getCommandType();
            }
        }
        // -1 is not one of the Command type constants, so a missing label never matches an
        // expected type.
        return -1;
    }

    @Test
    public void softKeysOnS40() throws Exception {
        atList("S40");
        // On S40 New is given type EXIT and Close stays on the list.
        assertEquals(Command.EXIT, typeOf("New"));
        assertTrue(Phone.labels().contains("Close"));
        Phone.press("New");
        assertEquals(Command.OK, typeOf("Save"));
        assertEquals(Command.EXIT, typeOf("Cancel"));
    }

    @Test
    public void softKeysOnS60() throws Exception {
        keeper = Phone.start("S60");
        // On S60 the first-start form shows only OK, with no Close.
        assertEquals(Arrays.asList("OK"), Phone.labels());
        atList("S60");
        // On S60 New is given type CANCEL and the list has no Close.
        assertEquals(Command.CANCEL, typeOf("New"));
        assertFalse(Phone.labels().contains("Close"));
        Phone.press("Change Password");
        assertEquals(Arrays.asList("OK", "Cancel"), Phone.labels());
        keeper = Phone.restart();
        assertEquals(Arrays.asList("OK"), Phone.labels());
    }
}
