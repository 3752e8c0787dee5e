/*
 * Checks that choosing the call option in the tap-on-call-history dialog stores that a history tap
 * no longer opens the profile, and that the screen then shows "Call" for that row.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

    /** The tap action chosen in its dialog is stored and shown beside the row's title. */
    @Test
    public void theChosenTapActionShowsBesideItsRow() throws Exception {
        PhoneSetUp.setUp();
        PhoneSetUp.startApp();
        Activity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // The row opens a support AlertDialog whose txtCall view is the option clicked next.
        settings.findViewById(R.id.tapOnCallHistoryLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.txtCall).performClick();
        // Settled so the dialog's choice is stored and the row's text is updated before both
        // checks.
        PhoneSetUp.settle();

        assertFalse(PreferenceManager.isOpenProfileOnCallHistoryTap());
        assertTrue(PhoneSetUp.onScreen(settings.getWindow().getDecorView(), "Call"));
    }
}
