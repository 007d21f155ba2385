/*
 * Holds the application's options in one lazily created shared object. It reads its values from
 * the key-value store on first access and writes them all back when save() is called. Callers
 * change the public fields directly and then call save(); nothing is written to the store until
 * then. generatePassword() reads the length and the character-class flags from this same object to
 * build a random string. The master password also lives here, and MiniKeeper treats an empty value
 * as no password set yet.
 */
import java.util.Random;

public final class AppSettings 
{
    /**
     * Taken from the store's shared instance in the constructor, so every setting is read and
     * written through the same record store.
     */
    public KeyValueStore store = null;

    /**
     * The three arrays are the character pools for generatePassword(); letters are listed in lower
     * case only and are upper-cased at random when picked.
     */
    public static char[] lowerLetters = {
        'a','b','c','d','e','f','g','h','i','j','k','l','m',
        'n','o','p','q','r','s','t','u','v','w','x','y','z'
    };

    public static char[] digits = {
        '0','1','2','3','4','5','6','7','8','9'
    };

    public static char[] symbols = {
        '~','!','@','#','$','%','&','(',')','_','=',';',':','/','|',
        '.','?','<','>',
    };

    /**
     * Created by the first getInstance() call; later calls return the same object.
     */
    public static AppSettings instance = null;

    /**
     * Empty means no master password is stored. load() also leaves it empty when the key is
     * missing, because getString returns an empty string in that case.
     */
    public String password = "";

    /**
     * Number of characters generatePassword() produces; a stored value of zero or less makes
     * load() apply the defaults.
     */
    public int minLength;
    public boolean useLetters;
    public boolean useDigits;
    public boolean useSymbols;
    public boolean confirmDelete;


    public boolean activated;


    /**
     * Number of password entries the login form allows before the application quits.
     */
    public int maxAttempts = 10;

    public boolean showPassword;

    public static AppSettings getInstance() 
    {
        if(instance == null) {
            // load() runs once, right after construction, so later callers never see fields that
            // have not been loaded.
            instance = new AppSettings();
            instance.load();
        }

        return instance;
    }


    private AppSettings()
    {
        store = KeyValueStore.getInstance();
    }


    public static String generatePassword() 
    {
        // A new generator is created on every call, seeded from the current time.
        Random random = new Random(System.currentTimeMillis());

        StringBuffer buffer = new StringBuffer();

        AppSettings settings = AppSettings.getInstance();

        // Example: with the default length 6 and all three classes on, the loop runs six times and
        // each pass appends exactly one character.
        int length = settings.minLength;

        while(true) 
        {
            // With no character class enabled nothing can be appended, so it ends empty
            if(buffer.length() >= length || !(settings.useLetters || settings.useDigits || settings.useSymbols)) {
                return buffer.toString();
            }

            // Pick a preferred character class; fall back to the others if it is disabled
            switch( random.nextInt( 3 ))
            {
            case 0:
            {
                if( settings.useLetters ) {
                    int choice = random.nextInt( lowerLetters.length);
                    char value = lowerLetters[choice];
                    // Each letter has an even chance of being upper-cased, which gives 52 possible
                    // letters.
                    if( random.nextInt(2) == 0)
                        value = Character.toUpperCase(value);
                    buffer.append(value);
                } 
                else if(settings.useDigits) 
                {
                    int choice = random.nextInt( digits.length );
                    buffer.append(digits[choice]);
                } 
                else if(settings.useSymbols) 
                {
                    int choice = random.nextInt( symbols.length );
                    buffer.append(symbols[choice]);
                }
            } 
            break;

            // This branch tries digits first, then letters, then symbols.
            case 1:
            {
                if(settings.useDigits) {
                    int choice = random.nextInt(digits.length);
                    buffer.append(digits[choice]);
                } 
                else if(settings.useLetters) 
                {
                    int choice = random.nextInt(lowerLetters.length);
                    char value = lowerLetters[choice];
                    if(random.nextInt(2) == 0) 
                        value = Character.toUpperCase(value);
                    buffer.append(value);
                } 
                else if( settings.useSymbols ) 
                {
                    int choice = random.nextInt(symbols.length);
                    buffer.append(symbols[choice]);
                }
            }
            break;

            // This branch tries symbols first, then digits, then letters.
            case 2:
            {
                if( settings.useSymbols ) 
                {
                    int choice = random.nextInt(symbols.length);
                    buffer.append(symbols[choice]);
                } 
                else if( settings.useDigits )
                {
                    int choice = random.nextInt(digits.length);
                    buffer.append(digits[choice]);
                } 
                else if(settings.useLetters) 
                {
                    int choice = random.nextInt( lowerLetters.length);
                    char value = lowerLetters[choice];
                    if(random.nextInt(2) == 0)
                        value = Character.toUpperCase(value);
                    buffer.append(value);
                }
            }
            }
        }
    }


    private void load() 
    {
        try
        {
            // getString returns an empty string for a missing key, so on a first run the password
            // stays empty.
            password = store.getString("OP1");

            // getInt gives -1 when the key is missing or its text is not a number, and that value
            // sends the code to the defaults below.
            minLength = store.getInt("OP2");

            // Read before the length check, so the activation flag is kept even when the other
            // options fall back to defaults.
            activated = store.getBoolean("OP9");

            // A positive length means settings were saved before; otherwise use defaults
            if(minLength > 0) 
            {
                useLetters = store.getBoolean("OP3");
                useDigits = store.getBoolean("OP4");
                useSymbols = store.getBoolean("OP5");
                confirmDelete = store.getBoolean("OP6");
                maxAttempts = store.getInt("OP7");
                showPassword = store.getBoolean("OP8");
            }
            else
            {
                minLength = 6;

                useLetters = true;
                useDigits = true;
                useSymbols = true;

                confirmDelete = true;
                maxAttempts = 10;

                showPassword = true;
            }
        } 
        catch( Exception e ) 
        {
            // On any failure, fields already assigned keep their new values and the rest keep
            // their initial values.
            return;
        }
    }


    public final void save() 
    {
        // Each setter adds a record the first time a key is written and overwrites that record
        // afterwards, so repeated saves do not grow the store.
        store.setString("OP1", password);

        store.setInt("OP2", minLength);

        store.setBoolean("OP3", useLetters);

        store.setBoolean("OP4", useDigits);

        store.setBoolean("OP5", useSymbols);

        store.setBoolean("OP6", confirmDelete);

        store.setInt("OP7", maxAttempts);

        store.setBoolean("OP8", showPassword);

        store.setBoolean("OP9", activated);
    }
}
