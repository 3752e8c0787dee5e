/*
 * Holds one contact's identity, display data, phone numbers and emails as mostly public mutable
 * fields with plain accessors. Equality and hashing rest on uniqueKey and accountType, which
 * setNumber and setCountryCode also write, so storing a number and its country code changes how
 * two contacts compare in sets and maps. ContactCursorMapper fills these fields one cursor column
 * at a time, and clone gives a shallow copy.
 */
package com.cylemex.tracker.contact;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Contact implements Cloneable {

    /**
     * These labels are static and not final, so reassigning one changes the value seen by all code
     * that reads it.
     */
    public static String favoritesLabel = "Favorites";
    public static String frequentsLabel = "Frequents";
    public static String apiSearchLabel = "api_search";
    public static String contactbookSearchLabel = "contactbook_search";
    public String contactId;
    public int timesContacted;
    public int version;
    public int inVisibleGroup;
    public boolean hidden;

    /**
     * New contacts start visible and unselected; timesContacted and version start at 0.
     */
    public boolean visible = true;
    public int color = 0xffffff;
    public String displayName;
    String nickname;
    public boolean starred;
    public Uri photo;
    public String photoString;
    public Uri thumbnail;
    /**
     * Both sets start empty, so callers can add without a null check, and a repeated email or
     * number is stored once.
     */
    public Set<String> emails = new HashSet<>();
    public Set<String> phoneNumbers = new HashSet<>();
    public String primaryPhoneNumbers;
    public String normalizedNumber;
    public String searchQuery;
    public String uniqueKey;
    public String accountType;
    /**
     * Not read by getCountryCode or written by setCountryCode; those two use accountType.
     */
    public String countryCode;
    String lookupKey;
    String sourceId;
    String sourceName;
    public String email;
    public String fullName;
    public String searchText = "";
    public boolean selected;
    public String lookupValue;
    /**
     * Never initialised here, so getPhoneTypes returns null until code in this package assigns it.
     */
    HashMap<Integer, ArrayList<String>> phoneTypes;

    public Contact() {

    }

    /**
     * Only contactId is set; every other field keeps its declared default.
     */
    public Contact(String contactId) {
        this.contactId = contactId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String id) {
        this.contactId = id;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getPhotoString() {
        return photoString;
    }

    public void setPhotoString(String photoString) {
        this.photoString = photoString;
    }

    public HashMap<Integer, ArrayList<String>> getPhoneTypes() {
        return phoneTypes;
    }

    public void setLookupKey(String key) {
        this.lookupKey = key;
    }

    public void setNickname(String mNotes) {
        this.nickname = mNotes;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getPrimaryPhoneNumbers() {
        return primaryPhoneNumbers;
    }

    public void setPrimaryPhoneNumbers(String primaryPhoneNumbers) {
        this.primaryPhoneNumbers = primaryPhoneNumbers;
    }

    @Override
    public boolean equals(Object o) {
        // With an empty account type on either contact, only the unique keys are compared;
        // otherwise unique key and account type must both match. This object's account type and
        // unique key must be non-null, or a NullPointerException is thrown.
        if (o != null && o instanceof Contact) {
            // Example: both keys "5550100", account types "44" and "1": neither type is empty and
            // the keys match, so the types decide and the contacts differ. A null type on the
            // other contact fails the empty check and then never equals this type, so the result
            // is false.
            if (getAccountType().equals("") || "".equals(((Contact) o).getAccountType())) {
                return getUniqueKey().equals(((Contact) o).getUniqueKey());
            } else if (getUniqueKey().equals(((Contact) o).getUniqueKey())) {
                return getAccountType().equals(((Contact) o).getAccountType());
            } else if (getUniqueKey().equals(((Contact) o).getUniqueKey())) {
                return true;
            } else return false;
        }
        return false;
    }

    /** Equal contacts share a unique key, so they hash alike. */
    @Override
    public int hashCode() {
        // Contacts with the same key but different non-empty account types hash alike yet are
        // unequal, which hash sets tolerate.
        return getUniqueKey() == null ? 0 : getUniqueKey().hashCode();
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String key) {
        this.uniqueKey = key;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setEmail(String s) {
        email = s;
    }

    public String getLookupValue() {
        return lookupValue;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchText(String s) {
        searchText = s;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The phone code of the contact's number; ContactFetcher keeps it in accountType.
     */
    public String getCountryCode() {
        return accountType;
    }

    public void setCountryCode(String countryCode) {
        // Overwrites accountType, so it also changes the outcome of equals.
        this.accountType = countryCode;
    }

    /**
     * The number without its country code; ContactFetcher keeps it in uniqueKey.
     */
    public void setNumber(String number) {
        this.uniqueKey = number;
    }

    public String getThumbnail() {
        // Returns the photo string, not the thumbnail Uri field.
        return photoString;
    }

    public String getName() {
        return displayName;
    }

    @Override
    public String toString() {
        // Only display fields are listed; ids, keys and account type are left out.
        return "Contact{" +
                ", inVisibleGroup=" + inVisibleGroup +
                ", color=" + color +
                ", displayName='" + displayName + '\'' +
                ", starred=" + starred +
                ", photo=" + photo +
                ", strPhoto='" + photoString + '\'' +
                ", thumbnail=" + thumbnail +
                ", emails=" + emails +
                ", phoneNumbers=" + phoneNumbers +
                ", primaryPhoneNumbers='" + primaryPhoneNumbers + '\'' +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the clone shares emails, phoneNumbers, photo
        // and phoneTypes with the original, and adding to either set shows in both.
        return super.clone();
    }
}
