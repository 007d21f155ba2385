/*
 * Stores named string values in a MIDP record store, one record per value, and keeps a Hashtable
 * that maps each name to its record id. That table is itself serialized into a separate record
 * that starts with a fixed marker string. The table is rewritten whenever a name is added or
 * removed, and read back when the store is opened. Booleans, ints and string arrays are converted
 * to strings before storage, and the getters convert them back, returning fallback values instead
 * of throwing. One shared instance opens the record store named "store", creating it if it does
 * not exist.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public final class KeyValueStore
{
    public static KeyValueStore instance = null;

    /**
     * Assigned in the constructor. If opening fails it stays null, and later calls end in a
     * caught, printed exception.
     */
    public RecordStore recordStore = null;

    // Maps each key to the id of the record holding its value
    public Hashtable index = new Hashtable();

    // Id of the record holding the serialized index, -1 if none yet
    private int indexRecordId = -1;

    /**
     * Lazily creates the shared store on first use.
     */
    public static KeyValueStore getInstance()
    {
        if(instance == null) {
            instance = new KeyValueStore();
        }

        return instance;
    }

    public KeyValueStore()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("store", true);
            loadIndex();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Layout: the marker as UTF, the entry count as an int, then each name as UTF followed by its
     * record id as an int. For example, two keys give marker, 2, name1, id1, name2, id2.
     */
    private void saveIndex()
    {
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(stream);
            dos.writeUTF("$INDEX$START");
            dos.writeInt(index.size());

            Enumeration names = index.keys();
            while(names.hasMoreElements())
            {
                String name = (String)names.nextElement();
                int id = ((Integer)index.get(name)).intValue();
                dos.writeUTF(name);
                dos.writeInt(id);
            }

            dos.flush();

            byte[] data = stream.toByteArray();

            // The first save adds a new record and remembers its id; later saves overwrite that
            // same record in place.
            if(indexRecordId != -1)
            {
                recordStore.setRecord(indexRecordId, data, 0, data.length);
            } else {
                indexRecordId = recordStore.addRecord(data, 0, data.length);
            }

            dos.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    
    private void loadIndex()
    {
        try
        {
            // Only the record starting with the index marker is wanted
            RecordEnumeration records = recordStore.enumerateRecords( new RecordFilter() {
                // A record is accepted only if a leading UTF string can be read from it and that
                // string equals the marker.
                public final boolean matches(byte[] bytes)
                {
                    DataInputStream dis = new DataInputStream( new ByteArrayInputStream(bytes));

                    try
                    {
                        String signature = dis.readUTF();
                        if(signature.equals("$INDEX$START"))
                        {
                            return true;
                        } else {
                            return false;
                        }
                    } catch( Exception e) {
                        return false;
                    }
                }
            }, null, false);

            // With no index record yet, as in a fresh store, the table stays empty and
            // indexRecordId stays -1, so the next saveIndex adds a new record.
            if(!records.hasNextElement())
            {
                return;
            }

            // Only the first matching record is used.
            indexRecordId = records.nextRecordId();
            byte[] data = recordStore.getRecord(indexRecordId);

            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data));

            // Skip the index marker
            ds.readUTF();

            int size = ds.readInt();

            for(int i = 0; i < size; i++)
            {
                String name = ds.readUTF();
                int id = ds.readInt();
                // If a name appears twice, the first id read is kept.
                if( !index.containsKey( name ) ) {
                    index.put( name, new Integer(id) );
                }
            }

            ds.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    public final void setStringArray(String key, String[] values)
    {
        // Values are joined with "$|" and no escaping. For example, {"a","b"} becomes "a$|b", and
        // an empty array becomes an empty string.
        String array = "";
        for(int i = 0; i < values.length; i++)
        {
            array += values[i];
            if( i < ( values.length-1) )
                array += "$|";
        }
        setString(key, array);
    }

    public final void setString(String key, String value)
    {
        // An existing key is overwritten in its current record, so the index only changes when a
        // new key is added.
        if( index.containsKey(key) )
        {
            updateString( key, value );
            return;
        }
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(stream);
            // writeUTF limits each value to 65535 encoded bytes; a longer value throws, and the
            // exception is only printed.
            dos.writeUTF(value);
            dos.flush();
            byte[] data = stream.toByteArray();
            int recordId = recordStore.addRecord( data, 0, data.length );
            // The in-memory table is updated first and then written out, so the new key is found
            // again after a restart.
            index.put( key, new Integer(recordId) );
            saveIndex();

            dos.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    public final void setBoolean(String key, boolean value)
    {
        // Stored as the text "true" or "false".
        setString(key, new Boolean(value).toString());
    }

    public final void setInt(String key, int value)
    {
        setString( key, String.valueOf(value));
    }


    /**
     * The key must already be in the index; for a missing key the lookup yields null and the
     * caught exception leaves nothing written.
     */
    public final void updateStringArray( String key, String[] values )
    {
        String array = "";

        for(int i = 0; i < values.length; i++)
        {
            array += values[i];
            if( i < ( values.length -1))
                array += "$|";
        }
        updateString(key, array);
    }


    /**
     * Overwrites the record already assigned to key; setString calls it only for keys that are in
     * the index.
     */
    private void updateString(String key, String value)
    {
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( stream);

            dos.writeUTF(value);

            dos.flush();

            byte[] data = stream.toByteArray();
            Integer recordId = (Integer)index.get(key);

            recordStore.setRecord(recordId.intValue(), data, 0, data.length);

            dos.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the value record, then drops the name and rewrites the index; an unknown key does
     * nothing.
     */
    public final void remove(String key)
    {
        try
        {
            Integer recordId = (Integer)index.get(key);

            if( recordId == null )
                return;

            recordStore.deleteRecord(recordId.intValue());

            index.remove(key);

            saveIndex();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a snapshot of the current names, in the Hashtable's enumeration order rather than
     * any sorted or insertion order.
     */
    public final String[] keys()
    {
        String[] keyArray = new String[index.size()];

        Enumeration keys = index.keys();

        int i = 0;

        while(keys.hasMoreElements())
        {
            keyArray[i++] = (String)keys.nextElement();
        }

        return keyArray;
    }

    /**
     * An empty or missing value comes back as a zero-length array, so a stored array holding one
     * empty string reads back with no elements.
     */
    public final String[] getStringArray(String key) throws Exception
    {
        String array = getString(key);

        return StringSplitter.split(array, "$|");
    }


    /**
     * Although the method declares a throws clause, every failure here, including a missing key,
     * is caught and turned into an empty string.
     */
    public final String getString(String key) throws Exception
    {
        try
        {
            Integer recordId = (Integer)index.get(key);

            if( recordId == null )
                throw new Exception( "Not exist the id:" + key);

            byte[] data = recordStore.getRecord(recordId.intValue());
            DataInputStream dis = new DataInputStream( new ByteArrayInputStream(data));
            String value = dis.readUTF();
            dis.close();

            return value;
        } catch( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }


    public final boolean getBoolean(String key) throws Exception
    {
        String value = getString(key);
        // Only the exact text "true" counts; a missing key gives "" and therefore false.
        if( value != null && value.equals(new Boolean(true).toString())) {
            return true;
        }
        return false;
    }


    public final int getInt(String key) throws Exception
    {
        String value = getString(key);

        try
        {
            return Integer.parseInt(value);
        } catch( Exception e ) { 
            e.printStackTrace();
        }

        // -1 is returned both for a missing key and for text that is not a number;
        // AppSettings.load() treats any value of zero or less as a first run.
        return -1;
    }


    public final void close()
    {
        try
        {
            // Errors on closing are ignored.
            recordStore.closeRecordStore();
        } catch( Exception e ) { 
            
        }
    }
}
