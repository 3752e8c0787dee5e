/*
 * Drives MainActivity under Robolectric on a 360 by 900 dp screen. It seeds two contacts and one
 * outgoing call through PhoneSetUp and PhoneStandIn, and runs the first-start sync by hand. It
 * then types digits on the dialer keypad and checks the matches, the add-contact row and the call
 * intent that the call button starts.
 */
package com.cylemex.tracker.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class DialerFragmentTest {

    /**
     * Clicks each key view in the order given, as a user taps the keypad. Every id must exist in
     * the current layout, or findViewById returns null and the click throws.
     */
    private static void dial(MainActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    /** On the first start, once the sync has run, the drawer counts the contacts and typed digits find the contact whose number has them; others show the add row; call dials the number. */
    @Test
    public void typedDigitsFindTheContactAndCallDialsThem() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Bob Ray", false, new String[]{"+1 415 555 0101:2"}, "");
        // One outgoing call to Ann's number without its spaces, 30 minutes ago and 20 seconds
        // long; the Frequents assertion below expects exactly her.
        PhoneSetUp.call("+919810012345", android.provider.CallLog.Calls.OUTGOING_TYPE, 30, 20);
        // dialedNumber is static and outlives a test. Clearing it makes the final number hold only
        // the digits typed here.
        DialerFragment.dialedNumber = "";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneSetUp.settle();
        PhoneSetUp.runStartedSync(app); // the first start's sync, started by the contacts tab
        // "(2)" counts both inserted contacts, so it holds only after the started sync has run.
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.txt_total_contacts)).getText().toString());
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        PhoneSetUp.settle();

        RecyclerView frequent = (RecyclerView) activity.findViewById(R.id.favoritesRecyclerView);
        // texts walks the list in layout order, so the header row comes before the one contact.
        assertEquals("[Frequents, Ann Lee]", PhoneSetUp.texts(frequent).toString());

        // 9810012 occurs in Ann's 9810012345 but not in Bob's 14155550101, so exactly one row is
        // expected.
        dial(activity, R.id.num_9, R.id.num_8, R.id.num_1, R.id.num_0, R.id.num_0, R.id.num_1, R.id.num_2);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_contact_recyclerview);
        PhoneSetUp.settle();
        assertEquals(1, results.getAdapter().getItemCount());
        assertTrue(PhoneSetUp.texts(results).toString(), PhoneSetUp.texts(results).contains("ann lee"));

        // Adding 7 gives 98100127, which is in neither number, so the list empties and
        // addContactLayout is shown instead.
        dial(activity, R.id.num_7);
        PhoneSetUp.settle();
        assertEquals(0, results.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.addContactLayout).isShown());

        activity.findViewById(R.id.call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The intent carries the eight typed digits as they are, with no country code added.
        assertEquals("tel:98100127", call.getData().toString());
    }
}
