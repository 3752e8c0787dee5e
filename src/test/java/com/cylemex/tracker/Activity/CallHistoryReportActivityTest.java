/*
 * Checks the call report's counts against calls placed at known distances from now, switching the
 * period spinner and reading the count texts after each pick.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.CallLog;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylemex.tracker.R;

import java.util.Calendar;
import java.util.Locale;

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

    /**
     * Calls settle after setSelection, so callers read the counts only after the new period is
     * picked.
     */
    private static void pick(Activity activity, int position) throws Exception {
        ((Spinner) activity.findViewById(R.id.spinner_callTime)).setSelection(position);
        PhoneSetUp.settle();
    }

    /** The report counts the calls of the picked period only (last month ends on its last day, this week starts on the locale's first day), each row under its caption. */
    @Test
    public void countsFollowThePickedPeriod() throws Exception {
        PhoneSetUp.setUp();
        PhoneSetUp.call("+919810012345", CallLog.Calls.INCOMING_TYPE, 1, 60);
        PhoneSetUp.call("+919810012345", CallLog.Calls.OUTGOING_TYPE, 2, 30);
        // 60 * 24 * 40 minutes is forty days back, outside this week and this month.
        PhoneSetUp.call("+14155550101", CallLog.Calls.MISSED_TYPE, 60 * 24 * 40, 0);
        // last month's last evening and this month's first minute
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        firstOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        firstOfMonth.set(Calendar.MINUTE, 1);
        // Minutes from 00:01 on the first of this month to now; the first extra call lands at that
        // minute and the second 60 minutes earlier, at 23:01 on the last day of the previous
        // month.
        long sinceFirst = (System.currentTimeMillis() - firstOfMonth.getTimeInMillis()) / 60000;
        PhoneSetUp.call("+919810012345", CallLog.Calls.INCOMING_TYPE, sinceFirst, 10);
        PhoneSetUp.call("+919810012345", CallLog.Calls.INCOMING_TYPE, sinceFirst + 60, 10);
        PhoneSetUp.startApp();
        Activity report = Robolectric.buildActivity(CallHistoryReportActivity.class).setup().get();

        // At position 4 only one of the three incoming calls counts.
        pick(report, 4);
        assertEquals("1", text(report, R.id.txt_incomingcall_count));

        pick(report, 0);
        for (String caption : new String[]{"Incoming", "Outgoing", "Missed", "Total"}) {
            assertTrue(caption, PhoneSetUp.onScreen(report.getWindow().getDecorView(), caption));
        }
        assertEquals("1", text(report, R.id.txt_outgoingcall_count));
        // Position 0 holds the recent outgoing call but not the forty-day-old missed one.
        assertEquals("0", text(report, R.id.txt_missedcall_count));

        pick(report, 8);
        assertEquals("1", text(report, R.id.txt_missedcall_count));
        // At position 8 all five calls count, the missed one included.
        assertEquals("5", text(report, R.id.txt_totalcall_count));

        // this week, where weeks start on Monday
        Locale.setDefault(Locale.UK);
        pick(report, 2);
        assertEquals("1", text(report, R.id.txt_outgoingcall_count));
    }
}
