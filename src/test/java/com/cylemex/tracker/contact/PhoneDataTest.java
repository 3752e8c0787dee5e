package com.cylemex.tracker.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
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

    private static void call(Application app, String number, int type, long minutesAgo) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        call.put(CallLog.Calls.DURATION, 30);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** Contacts and calls in the phone come back through the app's own fetcher and call log reader. */
    @Test
    public void syncedContactsAndGroupedCallsComeFromThePhone() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Bob Ray", true, new String[]{"+1 415 555 0101:2"}, "");
        call(app, "+919810012345", CallLog.Calls.INCOMING_TYPE, 5);
        call(app, "+919810012345", CallLog.Calls.MISSED_TYPE, 10);
        call(app, "+14155550101", CallLog.Calls.OUTGOING_TYPE, 60);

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
