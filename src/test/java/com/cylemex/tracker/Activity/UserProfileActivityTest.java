/*
 * Opens the contact profile with the same extras the contacts list uses: the stored contact id and
 * the national number. The first test reads the header, the pager's texts, the email action and
 * the edit menu. The second blocks a number from the menu and then deletes the contact, checking
 * both the call-time block check and the saved contact list.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

/**
 * A fixed 360 by 900 dp screen gives every test the same layout, so what counts as on screen does
 * not vary between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class UserProfileActivityTest {

    /** Opened as the contacts list opens it, the profile shows the contact's avatar and name in its header, numbers and email; mail acts on the email. */
    @Test
    public void theProfileShowsTheContactsDetailsAndMailsIt() throws Exception {
        Application app = PhoneSetUp.setUp();
        long id = PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false,
                new String[]{"+91 98100 12345:2", "+91 11 2345 6789:1"}, "ann@example.com");
        PhoneSetUp.call("+919810012345", CallLog.Calls.INCOMING_TYPE, 5, 40);
        PhoneSetUp.startApp();
        // The number is passed without its country code and the id as a string, as the contacts
        // list passes them.
        Intent open = new Intent(app, UserProfileActivity.class).putExtra("From", "Contact")
                .putExtra("contactID", String.valueOf(id)).putExtra("contactNumber", "9810012345");
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        PhoneSetUp.settle();

        // Texts are gathered across the whole view pager, so the numbers and email may sit on any
        // of its pages.
        List<String> shown = PhoneSetUp.texts(profile.findViewById(R.id.viewpager));
        assertTrue(PhoneSetUp.onScreen(profile.findViewById(R.id.ivProfile)) && PhoneSetUp.onScreen(profile.getWindow().getDecorView(), "Ann Lee"));
        assertTrue(shown.toString(), shown.contains("+91 98100 12345") && shown.contains("+91 11 2345 6789") && shown.contains("ann@example.com"));

        profile.findViewById(R.id.lyt_email).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The email is put in a mailto URI, whose at sign is percent-encoded.
        assertEquals("mailto:ann%40example.com", mail.getDataString());

        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        // Edit is started for a result on the provider's URI for this contact id.
        assertEquals("content://com.android.contacts/contacts/" + id, shadowOf(profile).getNextStartedActivityForResult().intent.getDataString());
    }

    /** A number blocked from the profile is one the call-time check blocks, until the contact is deleted; the delete also takes him out of the saved contact list. */
    @Test
    public void aBlockedNumberIsSeenByTheCallCheck() throws Exception {
        Application app = PhoneSetUp.setUp();
        long id = PhoneStandIn.insertContact(app.getContentResolver(), "Bob Ray", false, new String[]{"+1 415 555 0101:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Cy Dunn", false, new String[]{"+1 415 555 0102:2"}, "");
        PhoneSetUp.startApp();
        // Runs the sync the start began, so the saved contact list already holds Bob Ray before
        // the profile opens.
        PhoneSetUp.runStartedSync(app);
        assertTrue(PreferenceManager.getContactListData().contains("Bob Ray"));
        Intent open = new Intent(app, UserProfileActivity.class).putExtra("From", "Contact")
                .putExtra("contactID", String.valueOf(id)).putExtra("contactNumber", "4155550101");
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        PhoneSetUp.settle();
        // Blocking from the menu must reach what CommunicationUtils.isBlockedNumber reads; the
        // check takes the bare national number.
        shadowOf(profile).clickMenuItem(R.id.menu_block);
        PhoneSetUp.settle();
        assertTrue(CommunicationUtils.isBlockedNumber("4155550101"));

        shadowOf(profile).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the number's block is gone and Bob Ray leaves the list;
        // Cy Dunn staying shows the delete is limited to this contact.
        PhoneSetUp.settle();
        assertFalse(CommunicationUtils.isBlockedNumber("4155550101"));
        assertFalse(PreferenceManager.getContactListData().contains("Bob Ray"));
        assertTrue(PreferenceManager.getContactListData().contains("Cy Dunn"));
    }
}
