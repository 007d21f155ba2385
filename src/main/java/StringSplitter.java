/*
 * Splits a string at every occurrence of a literal delimiter and keeps empty pieces; null or empty
 * input gives an empty array.
 */
import java.util.Vector;

public final class StringSplitter 
{
    public static String[] split( String input, String delimiter ) 
    {
        if (input == null || delimiter == null || input.equals("")) { 
            return new String[0];
        }

        int index;

        // An empty delimiter, or one that never occurs, returns the input as the only element.
        if ((delimiter.equals("")) || (input.indexOf(delimiter) == -1)) {
            return new String[] { input };
        }

        Vector vector = new Vector();

        // Example: "a$|b$|" split on "$|" yields "a" and "b" inside the loop, then a trailing ""
        // added after it.
        do
        {
            if(( index = input.indexOf(delimiter)) != -1 ) 
            {
                vector.addElement( input.substring( 0, index ));
                input = input.substring( index + delimiter.length());
            }
        } while( index != -1 );

        vector.addElement(input);

        String[] result = new String[vector.size()];

        vector.copyInto(result);

        return result;
    }
}
