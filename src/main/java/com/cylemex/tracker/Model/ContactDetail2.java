/*
 * Holds one block-list entry as plain fields that Gson writes and reads by name, so renaming a
 * field changes its stored key and entries already saved lose that value. The accessors do no
 * checks, and both flags start false. Identity rests on label alone, which lets list lookups and
 * removals work by number.
 */
package com.cylemex.tracker.Model;

/**
 * One entry of the stored block list (pref blocked_contacts, Gson; the field names are its keys): label holds the number
 * or pattern, lastName the number as shown, email the name, key the photo, firstName the contact id; favorite means
 * "begins with" and blocked means "contains".
 */
public class ContactDetail2 {
    private String firstName;
    private String lastName;
    private String label;
    private String email;
    private String key;
    private boolean favorite;
    private boolean blocked;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Entries are the same when their labels are, so a list can be asked whether it holds a number.
     */
    @Override
    public boolean equals(Object o) {
        // String.valueOf maps a null label to "null" on either side, so equals never throws; the
        // flags play no part, so a "begins with" entry and an exact entry with the same label
        // count as one entry.
        return o instanceof ContactDetail2 && String.valueOf(label).equals(((ContactDetail2) o).label);
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf(label) as equals, so equal entries share a hash code and
        // HashSet or HashMap lookups agree with equals.
        return String.valueOf(label).hashCode();
    }
}
