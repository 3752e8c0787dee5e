/*
 * Drives the app's phone-state handling with broadcasts and reads the caller cards it adds to the
 * window manager. One test points the app at a local LookupServer, so an unsaved caller's name
 * comes from the directory and later shows in the call history. The other covers a saved caller's
 * card, its close button leaving no scheduled work, and a blocked number whose call is ended and
 * notified instead of carded. EndedCalls replaces the telecom shadow for the whole class, so every
 * endCall is counted.
 */
package com.cylemex.tracker.CallerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import phone.PhoneSetUp;
import phone.PhoneStandIn;
import server.LookupServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallReceiverTest.EndedCalls.class)
public class CallReceiverTest {

    /** Robolectric's telecom manager, counting the calls that the app ends. */
    @Implements(TelecomManager.class)
    public static class EndedCalls extends ShadowTelecomManager {
        static int ended;

        /**
         * Counts the call and reports success without changing any call state.
         */
        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /**
     * Sends one phone-state broadcast and settles, so the receiver's work has run before the
     * caller checks anything.
     */
    private static void phoneState(Application app, String state, String number) throws Exception {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        PhoneSetUp.settle();
    }

    /**
     * Returns the views the app added to the window manager; the tests take the last one as the
     * newest card.
     */
    private static List<View> cards(Application app) {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** An unsaved number in the lookup directory shows the name found online, which the call history then shows. */
    @Test
    public void anUnsavedCallerIsLookedUpAndTheCallHistoryKeepsTheName() throws Exception {
        Application app = PhoneSetUp.setUp();
        ShadowSettings.setCanDrawOverlays(true);
        // The server reads its directory from the stub file under stubs/server.
        LookupServer server = new LookupServer(new FileInputStream("stubs/server/directory.txt"));
        // Committed synchronously, so the server address that start returned and the default
        // country code 91 are in place before the phone rings.
        app.getSharedPreferences("callerId", Context.MODE_PRIVATE).edit()
                .putString("server_address", server.start()).putString("default_countryCode", "91").commit();
        try {
            phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
            phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, "+918888800000");
            // The online lookup needs extra settles beyond the one in phoneState.
            for (int i = 0; i < 3; i++) {
                PhoneSetUp.settle();
            }
            List<View> shown = cards(app);
            assertEquals("Sunrise Pizza", ((TextView) shown.get(shown.size() - 1).findViewById(R.id.tvName)).getText().toString());
        } finally {
            server.stop();
        }
        // A missed call from the looked-up number is recorded afterwards; the history must show
        // the directory name rather than the number.
        PhoneSetUp.call("+918888800000", android.provider.CallLog.Calls.MISSED_TYPE, 1, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneSetUp.settle();
        assertTrue(PhoneSetUp.texts(activity.findViewById(R.id.logsRecyclerView)).contains("Sunrise Pizza"));
    }

    /** A ringing saved number shows the card with the contact's name; a blocked number's call is ended and notified, with no card. */
    @Test
    public void ringingShowsTheCardAndBlockedNumbersAreNotified() throws Exception {
        Application app = PhoneSetUp.setUp();
        ShadowSettings.setCanDrawOverlays(true);
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");

        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null); // the phone at rest, whatever an earlier test left
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");
        List<View> shown = cards(app);
        TextView name = (TextView) shown.get(shown.size() - 1).findViewById(R.id.tvName);
        assertEquals("Ann Lee", name.getText().toString());
        // closed, the card leaves nothing running
        shown.get(shown.size() - 1).findViewById(R.id.ivClose).performClick();
        // Three seconds on the main looper let any delayed work from the close run out; a zero
        // next-task time means nothing is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // The blocked list holds the bare national number of the caller below.
        PreferenceManager.setBlockedContacts("[{\"label\":\"7777712345\",\"favorite\":false,\"blocked\":false}]");
        // An idle state ends the earlier call before the blocked one rings.
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, "+919810012345");
        EndedCalls.ended = 0;
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, "+917777712345");
        // Exactly one ended call, no card and one notification: the blocked call is handled
        // without showing anything on screen.
        assertEquals(1, EndedCalls.ended);
        assertTrue(cards(app).isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
