/*
 * Checks two behaviours tied to ads. One is the rating prompt that MainActivity shows on a new day
 * after a counted open. The other is the interstitial logged under the tag "Ads" when
 * CallHistoryReportActivity opens. Both tests start from PhoneSetUp.setUp, which clears the
 * AdManager singleton left by an earlier test.
 */
package com.cylemex.tracker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.cylemex.tracker.Activity.CallHistoryReportActivity;
import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.Utils.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** The first open of a new day after a counted open shows the rate dialog on the open screen, also after an earlier one was left; Rate opens the store page. */
    @Test
    public void aNewDayAfterACountedOpenAsksForARating() throws Exception {
        PhoneSetUp.setUp();
        // A full create-to-destroy cycle, as when the user leaves with Back; the prompt must still
        // appear on the next open.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy(); // left with Back
        // Stores 1 under the "MainActivity" key, the counted open.
        PreferenceManager.putPreferenceInt("MainActivity", 1);
        // Yesterday's date, 86400000 ms or 24 hours back, in the "dd MM yy" form, so it differs
        // from today's string.
        PreferenceManager.setLastOpenTime(new SimpleDateFormat("dd MM yy").format(new Date(System.currentTimeMillis() - 86400000L)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        android.content.Context owner = rate.getContext();
        // Unwraps ContextWrapper layers until it reaches MainActivity or a plain context. The
        // dialog must belong to the live activity, not to the destroyed one or the application.
        while (!(owner instanceof MainActivity) && owner instanceof android.content.ContextWrapper) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        assertSame(activity, owner);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneSetUp.settle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page address must contain the app's package name.
        assertTrue(store.getData().toString(), store.getData().toString().contains(activity.getPackageName()));
    }

    /** A screen that always shows an interstitial makes the ad service show one. */
    @Test
    public void theReportShowsAnInterstitialOnOpen() throws Exception {
        PhoneSetUp.setUp();
        PhoneSetUp.startApp();
        // Opening MainActivity alone must not log a shown interstitial.
        assertFalse(ShadowLog.getLogsForTag("Ads").toString().contains("interstitial shown"));
        Robolectric.buildActivity(CallHistoryReportActivity.class).setup();
        PhoneSetUp.settle();
        // The first "Ads" log entry after the report opens must start with "interstitial shown".
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.startsWith("interstitial shown"));
    }
}
