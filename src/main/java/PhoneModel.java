/*
 * Answers two phone-model questions from one application property read with getAppProperty. Each
 * answer is cached in a pair of static flags, so the property is read at most once per question
 * while the application runs.
 */
import javax.microedition.midlet.MIDlet;

public final class PhoneModel {
    private static boolean s60;
    private static boolean s60Checked;
    
    private static boolean s40;
    private static boolean s40Checked;
    
    public static boolean isS60(MIDlet midlet) {
        if( !s60Checked ) {
            String model = midlet.getAppProperty("NokiaPhoneModel");
            
            // The comparison ignores case, and a missing property counts as no match.
            if( model != null && model.toLowerCase().compareTo("s60") == 0 ) {
                s60 = true;
            } else {
                s60 = false;
            }
            s60Checked = true;
        }
        // Logs the cached answer on every call.
        System.out.println("s60" + s60 );
        return s60;
    }
    public static boolean isS40(MIDlet midlet) {
        if( !s40Checked ) {
            String model = midlet.getAppProperty("NokiaPhoneModel");
            
            if( model != null && model.toLowerCase().compareTo("s40") == 0 ) {
                s40 = true;
            } else {
                s40 = false;
            }
            s40Checked = true;
        }
        System.out.println("s40" + s40 );
        return s40;
    }
}
