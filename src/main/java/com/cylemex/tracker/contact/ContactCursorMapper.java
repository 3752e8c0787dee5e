/*
 * Copies single columns from a contacts cursor onto a Contact, each method reading the column
 * index its caller passes; a null or empty string leaves the contact unchanged.
 */
package com.cylemex.tracker.contact;

import android.database.Cursor;
import android.net.Uri;

public class ContactCursorMapper {

    public static void readDisplayName(Cursor cursor, Contact contact, int columnIndex) {
        String displayName = cursor.getString(columnIndex);
        if (displayName != null && !displayName.isEmpty()) {
            contact.setDisplayName(displayName);
        }
    }

    public static void readPhoto(Cursor cursor, Contact contact, int columnIndex) {
        String photoUriString = cursor.getString(columnIndex);
        if (photoUriString != null && !photoUriString.isEmpty()) {
            contact.photo = Uri.parse(photoUriString);
        }
    }

    public static void readStarred(Cursor cursor, Contact contact, int columnIndex) {
        // Any nonzero value counts as starred.
        contact.starred = cursor.getInt(columnIndex) != 0;
    }

    public static void readPhoneNumber(Cursor cursor, Contact contact, int columnIndex) {
        String phoneNumber = cursor.getString(columnIndex);
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            // All whitespace is removed before adding, e.g. "12 34 56" becomes "123456", so spaced
            // and unspaced forms collapse to one set entry.
            String formattedPhoneNumber = phoneNumber.replaceAll("\\s+", "");
            contact.phoneNumbers.add(formattedPhoneNumber);
        }
    }
}
