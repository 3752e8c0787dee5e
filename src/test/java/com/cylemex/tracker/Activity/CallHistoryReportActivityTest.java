package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.CallLog;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylemex.tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryReportActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pick(Activity activity, int position) throws Exception {
        ((Spinner) activity.findViewById(R.id.spinner_callTime)).setSelection(position);
        PhoneSetUp.settle();
    }

    /** The report counts the calls of the picked period only, each row under its caption. */
    @Test
    public void countsFollowThePickedPeriod() throws Exception {
        PhoneSetUp.setUp();
        PhoneSetUp.call("+919810012345", CallLog.Calls.INCOMING_TYPE, 1, 60);
        PhoneSetUp.call("+919810012345", CallLog.Calls.OUTGOING_TYPE, 2, 30);
        PhoneSetUp.call("+14155550101", CallLog.Calls.MISSED_TYPE, 60 * 24 * 40, 0);
        PhoneSetUp.startApp();
        Activity report = Robolectric.buildActivity(CallHistoryReportActivity.class).setup().get();

        pick(report, 0);
        for (String caption : new String[]{"Incoming", "Outgoing", "Missed", "Total"}) {
            assertTrue(caption, PhoneSetUp.onScreen(report.getWindow().getDecorView(), caption));
        }
        assertEquals("1", text(report, R.id.txt_incomingcall_count));
        assertEquals("0", text(report, R.id.txt_missedcall_count));
        assertEquals("2", text(report, R.id.txt_totalcall_count));

        pick(report, 8);
        assertEquals("1", text(report, R.id.txt_missedcall_count));
        assertEquals("3", text(report, R.id.txt_totalcall_count));
    }
}
