/*
 * Both public methods share one private query against the contacts provider's phone-lookup URI and
 * differ only in the single column they ask for.
 */
package com.cylemex.tracker.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Finds the phonebook contact of a number, for the caller-ID card.
 */
public class ContactLookup {

    /**
     * Returns the display name of the contact with this number, or null when none has it.
     */
    public static String getContactName(Context context, String number) {
        return lookup(context, number, PhoneLookup.DISPLAY_NAME);
    }

    /**
     * Returns the photo URI of the contact with this number, or null when none has it or it has no photo.
     */
    public static String getContactPhotoUrl(Context context, String number) {
        return lookup(context, number, PhoneLookup.PHOTO_URI);
    }

    private static String lookup(Context context, String number, String column) {
        // Uri.encode escapes characters such as + and spaces, so the number stays one path segment
        // of the filter URI.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // When several contacts share the number, only the first row counts; the finally block
            // closes the cursor on both paths, including when getString throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
