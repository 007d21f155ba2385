/**
 * Holds one password record and converts it to and from a six-string array: five text fields in
 * fixed order, then the id as decimal text.
 */
public final class PasswordEntry {
    public int id;
    public String title;
    public String username;
    public String password;
    public String website;
    public String notes;

    public String[] toArray(){
        String[] ary = new String[6];

        ary[0] = title;
        ary[1] = username;
        ary[2] = password;
        ary[3] = website;
        ary[4] = notes;
        ary[5] = "" + id;

        return ary;
    }

    public void fromArray(String[] ary){
        try{
            title = ary[0];
            username = ary[1];
            password = ary[2];
            website = ary[3];
            notes = ary[4];
            // A short array or non-numeric id stops assignment here; earlier fields stay set.
            id = Integer.parseInt(ary[5]);
        } catch (Exception e) {
            // do nothing
        }
    }
}
