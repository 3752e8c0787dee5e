package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;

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

    /** Two contacts sharing a number make one group; merge leaves one contact with that name and number. */
    @Test
    public void mergingAGroupLeavesOneContactWithTheNumber() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Annie", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Bob Ray", false, new String[]{"+1 415 555 0101:2"}, "");
        new ContactFetcher(app).syncContacts(null);
        PhoneSetUp.startApp();
        Activity screen = Robolectric.buildActivity(DuplicateCotactsActivity.class).setup().get();
        PhoneSetUp.settle();

        RecyclerView groups = (RecyclerView) screen.findViewById(R.id.recyclerview_duplicatecontact);
        assertEquals(1, groups.getAdapter().getItemCount());
        groups.getChildAt(0).findViewById(R.id.txt_merge).performClick();
        PhoneSetUp.settle();
        PhoneSetUp.settle();

        assertEquals("[Ann Lee +91 98100 12345, Bob Ray +1 415 555 0101]", PhoneSetUp.phones(app).toString());
    }
}
