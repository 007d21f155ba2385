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

    public RecordStore recordStore = null;

    // Maps each key to the id of the record holding its value
    public Hashtable index = new Hashtable();

    // Id of the record holding the serialized index, -1 if none yet
    private int recordId = -1;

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

            if(recordId != -1)
            {
                recordStore.setRecord(recordId, data, 0, data.length);
            } else {
                recordId = recordStore.addRecord(data, 0, data.length);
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

            if(!records.hasNextElement())
            {
                return;
            }

            recordId = records.nextRecordId();
            byte[] data = recordStore.getRecord(recordId);

            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data));

            // Skip the index marker
            ds.readUTF();

            int size = ds.readInt();

            for(int i = 0; i < size; i++)
            {
                String name = ds.readUTF();
                int id = ds.readInt();
                if( !index.containsKey( name ) ) {
                    index.put( name, new Integer(id) );
                }
            }

            ds.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    public final void setStringArray(String id, String[] values)
    {
        String array = "";
        for(int i = 0; i < values.length; i++)
        {
            array += values[i];
            if( i < ( values.length-1) )
                array += "$|";
        }
        setString(id, array);
    }

    public final void setString(String id, String value)
    {
        if( index.containsKey(id) )
        {
            updateString( id, value );
            return;
        }
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(stream);
            dos.writeUTF(value);
            dos.flush();
            byte[] data = stream.toByteArray();
            int size = recordStore.addRecord( data, 0, data.length );
            index.put( id, new Integer(size) );
            saveIndex();

            dos.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    public final void setBoolean(String id, boolean value)
    {
        setString(id, new Boolean(value).toString());
    }

    public final void setInt(String id, int value)
    {
        setString( id, String.valueOf(value));
    }


    public final void updateStringArray( String id, String[] values )
    {
        String array = "";

        for(int i = 0; i < values.length; i++)
        {
            array += values[i];
            if( i < ( values.length -1))
                array += "$|";
        }
        updateString(id, array);
    }


    private void updateString(String id, String value)
    {
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( stream);

            dos.writeUTF(value);

            dos.flush();

            byte[] data = stream.toByteArray();
            Integer recordId = (Integer)index.get(id);

            recordStore.setRecord(recordId.intValue(), data, 0, data.length);

            dos.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


    public final void remove(String id)
    {
        try
        {
            Integer recordId = (Integer)index.get(id);

            if( recordId == null )
                return;

            recordStore.deleteRecord(recordId.intValue());

            index.remove(id);

            saveIndex();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }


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

    public final String[] getStringArray(String id) throws Exception
    {
        String array = getString(id);

        return StringSplitter.split(array, "$|");
    }


    public final String getString(String id) throws Exception
    {
        try
        {
            Integer recordId = (Integer)index.get(id);

            if( recordId == null )
                throw new Exception( "Not exist the id:" + id);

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


    public final boolean getBoolean(String id) throws Exception
    {
        String value = getString(id);
        if( value != null && value.equals(new Boolean(true).toString())) {
            return true;
        }
        return false;
    }


    public final int getInt(String id) throws Exception
    {
        String value = getString(id);

        try
        {
            return Integer.parseInt(value);
        } catch( Exception e ) { 
            e.printStackTrace();
        }

        return -1;
    }


    public final void close()
    {
        try
        {
            recordStore.closeRecordStore();
        } catch( Exception e ) { 
            
        }
    }
}
