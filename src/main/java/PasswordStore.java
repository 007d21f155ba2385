import java.util.Vector;

/**
 * Entries are kept in a KeyValueStore under the decimal string of their id. List positions map to
 * ids through entries.
 */
public final class PasswordStore {

    public
    KeyValueStore store = null;
    /**
     * After loadTitles this holds Integer ids in ascending order, one per list row. During
     * loadTitles it briefly holds PasswordEntry objects.
     */
    public Vector entries = new Vector();

    public static PasswordStore instance = null;

    /**
     * Set only by loadTitles. add and delete do not change it until the next load.
     */
    public int count = 0;

    /**
     * Lazily created singleton with no synchronization.
     */
    public static PasswordStore getInstance() {
        if (instance == null) {
            instance = new PasswordStore();
        }
        return instance;
    }

    public PasswordStore() {
        store = KeyValueStore.getInstance();
    }

    /**
     * Moves the password one record up in the list, swaping it with the one
     * before it.
     *
     * @param  pos the position of the password to move
     */
    public void moveUp(int pos) {
        if (pos > 0) {
            PasswordEntry entry = loadEntry(pos);
            PasswordEntry previousEntry = loadEntry(pos - 1);

            // An entry that could not be loaded has no title; nothing is moved then.
            if (entry.title == null || previousEntry.title == null) {
                return;
            }

            // Order comes from id, so the two records swap ids and each is written under the
            // other's key. For example, ids 3 and 5 at rows 0 and 1 become ids 5 and 3.
            int newId = entry.id;
            entry.id = previousEntry.id;
            previousEntry.id = newId;

            updateEntry(entry);
            updateEntry(previousEntry);
        }
    }

    /**
     * Moves the password one record down in the list, swaping it with the one
     * after it.
     *
     * @param  pos the position of the password to move
     */
    public void moveDown(int pos) {
        if (pos < (count - 1)) {
            PasswordEntry entry = loadEntry(pos);
            PasswordEntry nextEntry = loadEntry(pos + 1);

            // An entry that could not be loaded has no title; nothing is moved then.
            if (entry.title == null || nextEntry.title == null) {
                return;
            }

            int newId = entry.id;
            entry.id = nextEntry.id;
            nextEntry.id = newId;

            updateEntry(entry);
            updateEntry(nextEntry);
        }
    }

    /**
     * Adds a new entry to the password store with id set to max existing one
     * plus one.
     *
     * @param  entry the PasswordEntry to add
     */
    public void addEntry(PasswordEntry entry) {
        // find id to use
        if (count > 0) {
            // The last element is the highest id because entries is sorted. For example, ids 0, 2
            // and 7 give 8. entries and count must reflect the store since the last load.
            int highestId = ((Integer)entries.elementAt(count - 1)).intValue();
            entry.id = highestId + 1;
        } else {
            entry.id = 0;
        }
        
        store.setStringArray("" + entry.id, entry.toArray());
    }

    /**
     * Deletes the entry at the given position in the list, which is sorted
     * by id.
     *
     * @param  pos position of the entry to delete
     */
    public void deleteEntry(int pos) {
        // pos indexes entries, and an out-of-range pos throws.
        store.remove("" + entries.elementAt(pos));
    }

    /**
     * Deletes a speacific record from the store using the id of the record to
     * delete.
     *
     * @param id id of the record to remove
     */
    public void deleteRecord(int id) {
        store.remove("" + id);
    }

    /**
     * Updates the database record of the passed in entry. Matching based on id.
     *
     * @param entry the entry object
     */
    public void updateEntry(PasswordEntry entry) {
        store.updateStringArray("" + entry.id, entry.toArray());
    }

    /**
     * Loads the entry at the given list position into a PasswordEntry object.
     *
     * @param  pos pos of the entry to load
     * @return the PasswordEntry at the given position, or an empty one if it
     *         cannot be loaded
     */
    public PasswordEntry loadEntry(int pos) {
        PasswordEntry entry = null;
        try {
            entry = new PasswordEntry();
            // The id is the row's key. A record that cannot be read leaves null strings, and an
            // out-of-range pos gives an empty entry with id 0.
            entry.fromArray(store.getStringArray("" + entries.elementAt(pos)));
            entry.id = ((Integer)entries.elementAt(pos)).intValue();
        } catch (Exception e) {
            entry = new PasswordEntry();
        }
        return entry;
    }

    private PasswordEntry loadEntryById(int id){
        PasswordEntry entry=null;
        try {
            entry = new PasswordEntry();
            entry.fromArray(store.getStringArray(""+id));
        } catch (Exception e) {
            entry=new PasswordEntry();
        }
        entry.id = id;
        return entry;
    }

    /**
     * Fetches a list of titles from the password store.
     *
     * @return a string array of all the titles in the store
     */
    public String[] loadTitles() {
        // Insertion-sorts records by stored id, then replaces each element with its Integer id.
        // For example, keys "5", "2", "9" give 2, 5, 9. Keys that do not parse as integers are
        // skipped.
        PasswordEntry tempEntry;
        int tempId;

        entries.removeAllElements();

        String[] keys = store.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                tempId = Integer.parseInt(keys[i]);
                boolean inserted = false;

                int size = entries.size();
                for(int j = 0; j < size; j++) {
                    tempEntry = (PasswordEntry)entries.elementAt(j);
                    // Compares the key's id, which loadEntryById sets even if the record does not
                    // parse.
                    if (tempEntry.id > tempId) {
                        entries.insertElementAt(loadEntryById(tempId), j);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    entries.addElement(loadEntryById(tempId));
                }
            } catch (Exception e) {
                // just in case there are non-int keys
            }
        }

        count = entries.size();
        String[] titles = new String[count];
        for( int i = 0; i < count; i++) {
            tempEntry = (PasswordEntry)entries.elementAt(i);
            entries.setElementAt(new Integer(tempEntry.id), i);
            titles[i] = tempEntry.title;
        }

        return titles;
    }
}
