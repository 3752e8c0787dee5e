package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cylemex.tracker.R;
import com.cylemex.tracker.contact.ContactFetcher;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
public class DuplicateCotactsActivityTest {

    /** A group of three sharing a number is listed once; merged with one member unticked, the merged contact keeps the ticked members' numbers and email, the unticked one stays. */
    @Test
    public void mergingKeepsTheTickedMembersNumbersAndEmail() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Annie", false, new String[]{"+91 98100 12345:2", "+91 11 2345 6789:1"}, "ann@example.com");
        PhoneStandIn.insertContact(app.getContentResolver(), "Anya", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Bob Ray", false, new String[]{"+1 415 555 0101:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Bobby", false, new String[]{"+1 415 555 0101:2"}, "");
        new ContactFetcher(app).syncContacts(null);
        PhoneSetUp.startApp();
        Activity screen = Robolectric.buildActivity(DuplicateCotactsActivity.class).setup().get();
        PhoneSetUp.settle();

        RecyclerView groups = (RecyclerView) screen.findViewById(R.id.recyclerview_duplicatecontact);
        assertEquals(2, groups.getAdapter().getItemCount());
        View group = groups.getChildAt(0);
        RecyclerView members = (RecyclerView) group.findViewById(R.id.recyclerview_subcontact);
        assertEquals(3, members.getAdapter().getItemCount());
        members.getChildAt(2).findViewById(R.id.itemCheckBox).performClick();
        group.findViewById(R.id.txt_merge).performClick();
        PhoneSetUp.settle();
        PhoneSetUp.settle();

        assertEquals("[Ann Lee +91 11 2345 6789, Ann Lee +91 98100 12345, Anya +91 98100 12345, Bob Ray +1 415 555 0101, Bobby +1 415 555 0101]",
                PhoneSetUp.phones(app).toString());
        android.database.Cursor email = app.getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{"display_name", "data1"}, null, null, null);
        assertEquals(true, email.moveToFirst());
        assertEquals("Ann Lee ann@example.com", email.getString(0) + " " + email.getString(1));
        email.close();
    }
}
