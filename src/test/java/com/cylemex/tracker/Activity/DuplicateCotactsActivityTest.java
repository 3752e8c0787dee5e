/*
 * Exercises the duplicate-contacts screen after the contacts are inserted, synced through
 * ContactFetcher and the app started. Contacts that share a number form one group, and each group
 * lists its members in an inner list. The merge and dismiss actions on a group change either the
 * provider or the list. Results are read back through PhoneSetUp helpers, whose phone listing
 * gives each number as a "name number" string.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cylemex.tracker.R;
import com.cylemex.tracker.contact.ContactFetcher;

import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
public class DuplicateCotactsActivityTest {

    /** A group of three sharing a number is listed once; merged with one member unticked, the merged contact keeps the ticked members' numbers and email, the unticked one stays. */
    @Test
    public void mergingKeepsTheTickedMembersNumbersAndEmail() throws Exception {
        Application app = PhoneSetUp.setUp();
        // Ann Lee, Annie and Anya share +91 98100 12345, and Bob Ray and Bobby share +1 415 555
        // 0101, giving two groups of three and two; only Annie has a second number and an email.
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
        // The first group shown is the three-member one.
        assertEquals(3, members.getAdapter().getItemCount());
        // Clicking the third member's checkbox unticks it, so only the first two members go into
        // the merge.
        members.getChildAt(2).findViewById(R.id.itemCheckBox).performClick();
        group.findViewById(R.id.txt_merge).performClick();
        // Settled twice, so work queued while the first settle runs has also finished before the
        // provider is read.
        PhoneSetUp.settle();
        PhoneSetUp.settle();

        // The merged Ann Lee holds both of Annie's numbers, the shared one only once, while Anya
        // stays as she was and the Bob group is untouched.
        assertEquals("[Ann Lee +91 11 2345 6789, Ann Lee +91 98100 12345, Anya +91 98100 12345, Bob Ray +1 415 555 0101, Bobby +1 415 555 0101]",
                PhoneSetUp.phones(app).toString());
        // Only the first email row is read; its display name shows that Annie's email now belongs
        // to the merged Ann Lee contact.
        android.database.Cursor email = app.getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{"display_name", "data1"}, null, null, null);
        assertEquals(true, email.moveToFirst());
        assertEquals("Ann Lee ann@example.com", email.getString(0) + " " + email.getString(1));
        email.close();
    }

    /** Dismissed groups go one by one from the top; the group left shows its own members. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void dismissedGroupsLeaveTheOthersAsTheyAre() throws Exception {
        // The tall h2000dp screen lets every group and member row be laid out, so getChildAt finds
        // the rows the test clicks.
        Application app = PhoneSetUp.setUp();
        for (String name : new String[]{"Ann Lee", "Annie", "Anya"}) {
            PhoneStandIn.insertContact(app.getContentResolver(), name, false, new String[]{"+91 98100 12345:2"}, "");
        }
        // Bob Ray and Bobby share one number and Cara and Carl another, so with the Ann group
        // there are three groups.
        for (String name : new String[]{"Bob Ray", "Bobby", "Cara", "Carl"}) {
            PhoneStandIn.insertContact(app.getContentResolver(), name, false, new String[]{name.startsWith("B") ? "+1 415 555 0101:2" : "+1 415 555 0202:2"}, "");
        }
        new ContactFetcher(app).syncContacts(null);
        PhoneSetUp.startApp();
        Activity screen = Robolectric.buildActivity(DuplicateCotactsActivity.class).setup().get();
        PhoneSetUp.settle();
        RecyclerView groups = (RecyclerView) screen.findViewById(R.id.recyclerview_duplicatecontact);

        // Each dismissal takes the current top group: first the Ann group, then the Bob group.
        dismiss(groups.getChildAt(0));
        dismiss(groups.getChildAt(0));
        ((RecyclerView) groups.getChildAt(0).findViewById(R.id.recyclerview_subcontact)).getChildAt(1).findViewById(R.id.itemCheckBox).performClick();
        // After the only group left has its second member's checkbox clicked, the group should
        // still be there with its own rows.
        PhoneSetUp.settle();
        assertEquals(1, groups.getAdapter().getItemCount());
        List<String> left = PhoneSetUp.texts(groups.getChildAt(0));
        // The remaining row must show Carl and none of the dismissed groups' members, so its
        // member list was not left over from an earlier group.
        assertTrue(left.toString(), left.contains("Carl") && !left.contains("Bobby") && !left.contains("Annie"));
    }

    /**
     * Clicks the group's dismiss control, confirms with the positive button of the newest platform
     * AlertDialog and settles, so the list has updated before the next call takes the top row.
     */
    private static void dismiss(View group) throws Exception {
        group.findViewById(R.id.txt_dismiss).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneSetUp.settle();
    }
}
