/*
 * Checks that switching off "show phonebook contacts" on the caller-id settings screen stores the
 * preference as false. It then checks that a ringing call from that saved contact adds no window
 * holding a name view. The phone-state broadcasts go through the application, so whatever receiver
 * the app registers handles them. Each broadcast is followed by a settle so its work has run
 * before the windows are read.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
public class CallerIdSettingsTest {

    /** Turning "show phonebook contacts" off on its screen keeps the card away for a saved caller. */
    @Test
    public void phonebookContactsSwitchedOffHideTheCardForASavedCaller() throws Exception {
        Application app = PhoneSetUp.setUp();
        // Overlay drawing is allowed, so a missing card can only come from the switched-off
        // preference.
        ShadowSettings.setCanDrawOverlays(true);
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        Activity settings = Robolectric.buildActivity(CallerIdSettings.class).setup().get();
        SwitchCompat phonebook = (SwitchCompat) settings.findViewById(R.id.switchPhonebookContacts);
        phonebook.performClick();
        assertFalse(PreferenceManager.isShowPhonebookContacts());

        // An idle state first puts the phone at rest, so the ringing broadcast that follows starts
        // a new call.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        PhoneSetUp.settle();
        // This is the saved contact's number written without spaces, while the contact was stored
        // as "+91 98100 12345".
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+919810012345"));
        PhoneSetUp.settle();
        // Every window the window manager holds is checked; the assertion also passes when no
        // window was added at all.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            assertNull(window.findViewById(R.id.tvName));
        }
    }
}
