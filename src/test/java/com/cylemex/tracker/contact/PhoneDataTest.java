package com.cylemex.tracker.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.CallLog;

import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.calls.CallLogManager;
import com.cylemex.tracker.calls.ContentItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneStandIn;
import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {

    /** Contacts and calls in the phone come back through the app's own fetcher and call log reader. */
    @Test
    public void syncedContactsAndGroupedCallsComeFromThePhone() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Bob Ray", true, new String[]{"+1 415 555 0101:2"}, "");
        PhoneSetUp.call("+919810012345", CallLog.Calls.INCOMING_TYPE, 5, 30);
        PhoneSetUp.call("+919810012345", CallLog.Calls.MISSED_TYPE, 10, 30);
        PhoneSetUp.call("+14155550101", CallLog.Calls.OUTGOING_TYPE, 60, 30);

        new ContactFetcher(app).syncContacts(null);
        List<Contact> saved = new Gson().fromJson(PreferenceManager.getContactListData(), new TypeToken<List<Contact>>() {
        }.getType());
        assertEquals(2, saved.size());
        assertEquals("Ann Lee", saved.get(0).getDisplayName());
        assertEquals("9810012345", saved.get(0).getUniqueKey());

        ArrayList<ContentItem> rows = new CallLogManager(app).queryCallLogsByNumber(814, "");
        assertEquals(2, rows.size());
        assertEquals("Ann Lee", rows.get(0).getName());
        assertEquals("[Incoming, Missed]", rows.get(0).getTags().toString());
        assertEquals("Bob Ray", rows.get(1).getName());
        assertTrue(new CallLogManager(app).queryCallLogsByNumber(671, "").isEmpty());
    }
}
