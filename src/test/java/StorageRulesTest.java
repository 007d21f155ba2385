/*
 * Tests the storage layer beneath the screens directly: KeyValueStore round trips and index
 * reload, StringSplitter's edge cases, PasswordStore ordering and ids, PasswordEntry's array form,
 * and the letters in generated passwords. Every test starts a new phone first, so singletons are
 * reset and the record store is empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: the record store, the entry layout and the random passwords. */
public class StorageRulesTest {

    private KeyValueStore store;

    @Before
    public void newPhone() throws Exception {
        // Starting the MIDlet opens the record store that KeyValueStore.getInstance then uses.
        Phone.start(null);
        store = KeyValueStore.getInstance();
    }

    @Test
    public void keyValueStoreKeepsValuesAndReloadsItsIndex() throws Exception {
        // Covers overwriting a key, each value type, an array holding an empty string, and
        // removing a key.
        store.setString("name", "first");
        store.setString("name", "second");
        store.setInt("count", 42);
        store.setBoolean("flag", true);
        store.setStringArray("list", new String[] {"a", "", "c"});
        store.setString("gone", "x");
        store.remove("gone");

        // A second instance must rebuild its key index from the record store, so these checks
        // prove the values were written, not just cached.
        KeyValueStore reopened = new KeyValueStore();
        assertEquals(new HashSet<>(Arrays.asList("name", "count", "flag", "list")),
            new HashSet<>(Arrays.asList(reopened.keys())));
        assertEquals("second", reopened.getString("name"));
        assertEquals(42, reopened.getInt("count"));
        assertTrue(reopened.getBoolean("flag"));
        assertArrayEquals(new String[] {"a", "", "c"}, reopened.getStringArray("list"));
        // A removed or missing key reads as "" for strings and -1 for ints.
        assertEquals("", reopened.getString("gone"));
        assertEquals(-1, reopened.getInt("gone"));
    }

    @Test
    public void stringSplitter() {
        // A trailing separator yields a trailing empty string, while an empty or null input yields
        // no pieces at all.
        assertArrayEquals(new String[] {"a", "b", ""}, StringSplitter.split("a$|b$|", "$|"));
        assertArrayEquals(new String[] {"abc"}, StringSplitter.split("abc", "$|"));
        assertArrayEquals(new String[0], StringSplitter.split("", "$|"));
        assertArrayEquals(new String[0], StringSplitter.split(null, "$|"));
    }

    private PasswordEntry entry(String title) {
        PasswordEntry entry = new PasswordEntry();
        entry.fromArray(new String[] {title, "user", "pw-" + title, "http://", "", "0"});
        return entry;
    }

    @Test
    public void passwordStoreOrdersByIdAndSkipsSettings() {
        AppSettings.getInstance().save();   // OP1 to OP9 share the store with the entries
        PasswordStore passwords = PasswordStore.getInstance();
        for (String title : new String[] {"A", "B", "C"}) {
            // Each add follows a load, the same order the screens use.
            passwords.loadTitles();
            passwords.addEntry(entry(title));
        }
        assertArrayEquals(new String[] {"A", "B", "C"}, passwords.loadTitles());

        passwords.deleteEntry(0);
        passwords.loadTitles();
        passwords.addEntry(entry("D"));
        assertArrayEquals(new String[] {"B", "C", "D"}, passwords.loadTitles());
        // Trace: A, B, C take ids 0, 1, 2; after A is deleted, D gets id 3, so ids are not reused.
        assertEquals(3, passwords.loadEntry(2).id);

        // Trace: B, C, D; moveUp(2) gives B, D, C; moveDown(0) gives D, B, C.
        passwords.moveUp(2);
        passwords.moveDown(0);
        assertArrayEquals(new String[] {"D", "B", "C"}, passwords.loadTitles());
        assertEquals("pw-D", passwords.loadEntry(0).password);
        // A row past the end gives an entry with a null title.
        assertNull(passwords.loadEntry(5).title);

        passwords.deleteEntry(2);   // rows stay as loaded until the next load
        passwords.moveDown(1);
        passwords.moveUp(2);
        assertArrayEquals(new String[] {"D", "B"}, passwords.loadTitles());
    }

    @Test
    public void passwordEntryArrays() {
        PasswordEntry entry = entry("Mail");
        entry.id = 7;
        PasswordEntry copy = new PasswordEntry();
        copy.fromArray(entry.toArray());
        // toArray and fromArray round trip, including the id set on the original.
        assertArrayEquals(entry.toArray(), copy.toArray());

        // A shorter array sets only the leading fields; password and id keep their earlier values.
        copy.fromArray(new String[] {"Short", "who"});
        assertEquals("Short", copy.title);
        assertEquals("who", copy.username);
        assertEquals("pw-Mail", copy.password);
        assertEquals(7, copy.id);
    }

    @Test
    public void randomLettersCoverTheAlphabet() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        // Only letters remain enabled, so every character of the 16 must be a letter.
        settings.minLength = 16;
        settings.useDigits = false;
        settings.useSymbols = false;
        Set<Character> seen = new HashSet<>();
        Set<String> passwords = new HashSet<>();
        while (passwords.size() < 60) {   // each millisecond seeds a new password
            String password = AppSettings.generatePassword();
            assertTrue(password, password.matches("[a-zA-Z]{16}"));
            passwords.add(password);
            for (char letter : password.toCharArray()) {
                seen.add(Character.toLowerCase(letter));
            }
            // The pause moves the clock to a new millisecond, so the next password differs.
            Thread.sleep(1);
        }
        // Across 60 distinct 16-letter passwords, every letter from a to z must appear in some
        // case.
        assertEquals(26, seen.size());
    }
}
