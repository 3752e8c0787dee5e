/*
 * Checks SIM import. Three rows inserted at the icc/adn provider URI appear as three list rows.
 * Clicking the first and third and then done writes only those two as phone contacts. A newly
 * built main activity, once its sync has run, lists them in the contacts tab.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;

import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class SIMImportActivityTest {

    /** The SIM's entries are listed; the checked ones, and only they, become contacts, which the contacts tab lists after the next start. */
    @Test
    public void checkedSimEntriesBecomeContacts() throws Exception {
        Application app = PhoneSetUp.setUp();
        for (String[] entry : new String[][]{{"Maya SIM", "+91 98111 00011"}, {"Noah SIM", "+1 415 555 0199"}, {"Omar SIM", "+91 99222 00033"}}) {
            ContentValues values = new ContentValues();
            // Each SIM row is given by its name and number columns.
            values.put("name", entry[0]);
            values.put("number", entry[1]);
            app.getContentResolver().insert(Uri.parse("content://icc/adn"), values);
        }
        PhoneSetUp.startApp();
        // The sync started with the app runs before the import screen opens.
        PhoneSetUp.runStartedSync(app);
        Activity screen = Robolectric.buildActivity(SIMImportActivity.class).setup().get();
        PhoneSetUp.settle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.simContactList);
        // Three children means every SIM row was bound.
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        screen.findViewById(R.id.fabDone).performClick();

        // Noah, the unclicked middle row, is not written, and no other contacts exist.
        assertEquals("[Maya SIM +91 98111 00011, Omar SIM +91 99222 00033]", PhoneSetUp.phones(app).toString());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new main activity's sync must finish before its contacts list is read.
        PhoneSetUp.runStartedSync(app);
        List<String> listed = PhoneSetUp.texts(again.findViewById(R.id.contactsRecyclerView));
        assertTrue(listed.toString(), listed.contains("Maya SIM") && listed.contains("Omar SIM"));
    }
}
