/*
 * Checks the screen that groups saved contacts by the place of their number's prefix. After the
 * contacts are synced, each place row shows its name and count. Clicking a place starts
 * ContactSubListActivity with the place as its state extra, and that activity then lists the
 * place's contacts.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cylemex.tracker.R;
import com.cylemex.tracker.contact.ContactFetcher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
public class StoryofPhoneActivityTest {

    /** Contacts are grouped by the place of their number's prefix; a place opens its contacts. */
    @Test
    public void contactsAreGroupedByThePlaceOfTheirNumber() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Dev Roy", false, new String[]{"+91 99100 22233:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Ravi Iyer", false, new String[]{"+91 99000 54321:2"}, "");
        // Syncing through ContactFetcher before the start lets the screen read the contacts the
        // app has stored.
        new ContactFetcher(app).syncContacts(null);
        PhoneSetUp.startApp();
        Activity story = Robolectric.buildActivity(StoryofPhoneActivity.class).setup().get();
        PhoneSetUp.settle();

        RecyclerView places = (RecyclerView) story.findViewById(R.id.contactList);
        List<String> rows = PhoneSetUp.texts(places);
        // Each place gives two texts, its name then its count: Ann Lee and Dev Roy fall under
        // Delhi, and Ravi Iyer under Karnataka.
        assertEquals("[Delhi, 2, Karnataka, 1]", rows.toString());
        places.getChildAt(0).performClick();
        Intent open = shadowOf(story).getNextStartedActivity();
        assertEquals("Delhi", open.getStringExtra("state"));
        // The started intent is reused, so the sub-list gets exactly the extra the click set.
        Activity delhi = Robolectric.buildActivity(ContactSubListActivity.class, open).setup().get();
        List<String> contacts = PhoneSetUp.texts(delhi.findViewById(R.id.contactList));
        assertTrue(contacts.toString(), contacts.contains("Ann Lee") && contacts.contains("Dev Roy"));
    }
}
