/*
 * Checks the call-history list on the main screen's first tab. Calls are recorded some minutes
 * back and grouped under day headers, with consecutive calls of one number folded into one row and
 * an ad row placed among them. The drawer's unknown switch filters out saved contacts, or shows a
 * message when none are left.
 */
package com.cylemex.tracker.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;

import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryFragmentTest {

    /** The first tab groups consecutive calls of a number under a day header; the drawer switch keeps unknown numbers only. */
    @Test
    public void callsAreGroupedAndTheSwitchKeepsUnknownNumbers() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        // Two calls from Ann Lee 5 and 10 minutes back, then an unknown number 60 minutes back:
        // the list is the Today header, one Ann Lee row and one unknown row, three items.
        PhoneSetUp.call("+919810012345", CallLog.Calls.INCOMING_TYPE, 5, 40);
        PhoneSetUp.call("+919810012345", CallLog.Calls.MISSED_TYPE, 10, 0);
        PhoneSetUp.call("+918888800000", CallLog.Calls.MISSED_TYPE, 60, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneSetUp.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.logsRecyclerView);
        List<String> rows = PhoneSetUp.texts(list);
        assertEquals("Today", rows.get(0));
        assertEquals("Ann Lee", rows.get(1));
        // Unsaved numbers show without the country code.
        assertTrue(rows.contains("8888800000"));
        assertEquals(3, list.getAdapter().getItemCount());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Moving to the second tab and back shows that the search header returns with the first
        // tab.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        assertTrue(activity.findViewById(R.id.header_search_layout).isShown());
        // The switch hides Ann Lee's row while the unknown caller stays.
        activity.findViewById(R.id.unknown_switch_layout).performClick();
        PhoneSetUp.settle();
        rows = PhoneSetUp.texts(list);
        assertFalse(rows.contains("Ann Lee"));
        assertTrue(rows.contains("8888800000"));
    }

    /** With more than three rows, the fourth is an ad row, and it stays after the load. */
    @Test
    public void anAdRowStandsFourth() throws Exception {
        PhoneSetUp.setUp();
        // Four different numbers, 1 to 4 minutes back, each make one row.
        for (int i = 1; i <= 4; i++) {
            PhoneSetUp.call("+91981001234" + i, CallLog.Calls.INCOMING_TYPE, i, 40);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneSetUp.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.logsRecyclerView);
        // One header, four call rows and one ad row make six; the ad row has view type 2 at
        // position 3.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(3));
    }

    /** A call on this date a year ago is not headed "Today"; "No call history" shows for no unknown callers and goes when the calls come back. */
    @Test
    public void noUnknownCallersShowTheMessageUntilTheSwitchIsOff() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // The minutes between now and the same date a year back put the call on that date.
        PhoneSetUp.call("+919810012345", CallLog.Calls.INCOMING_TYPE, (System.currentTimeMillis() - yearAgo.getTimeInMillis()) / 60000, 40);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneSetUp.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.logsRecyclerView);
        // The header for an older day is the date formatted as MMM dd, yyyy.
        assertEquals(DateFormat.format("MMM dd, yyyy", yearAgo).toString(), PhoneSetUp.texts(list).get(0));

        // With the only caller saved, the unknown filter leaves no calls and the callHistory
        // message shows.
        activity.findViewById(R.id.unknown_switch_layout).performClick();
        PhoneSetUp.settle();
        assertTrue(activity.findViewById(R.id.callHistory).isShown());
        // Switched off again, the switch hides the message and brings back the saved caller's row.
        activity.findViewById(R.id.unknown_switch_layout).performClick();
        PhoneSetUp.settle();
        assertFalse(activity.findViewById(R.id.callHistory).isShown());
        assertTrue(PhoneSetUp.texts(list).contains("Ann Lee"));
    }
}
