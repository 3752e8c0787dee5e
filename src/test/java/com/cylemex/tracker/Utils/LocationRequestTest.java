/*
 * Covers location requests that arrive by push. PushStandIn.deliver hands the app a payload of
 * type EventTypes.locationRequestEvent, and the app shows a dialog. Pressing Accept leads to a
 * message, read back through PushStandIn.posted, addressed to the requester's oneSignalId. The
 * first test has a last known fix in place before the request. The second accepts two requests
 * with no fix and supplies one afterwards. Both count messages from a baseline taken just before,
 * so only later messages are checked.
 */
package com.cylemex.tracker.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.cylemex.tracker.R;
import com.cylemex.tracker.database.ContactsDatabase;
import com.onesignal.PushStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class LocationRequestTest {

    /** A location request by push asks the user; one Accept sends this phone's location back to the requester once. */
    @Test
    public void acceptingARequestSendsTheLocationBack() throws Exception {
        Application app = PhoneSetUp.setUp();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the app to use it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        // The fix 12.97, 77.59 is the one the answer must carry.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PhoneSetUp.startApp();

        PushStandIn.deliver("push-7", new JSONObject().put("type", EventTypes.locationRequestEvent).put("name", "Ravi")
                .put("oneSignalId", "player-9").put("message", "{} wants to see where you are."));
        PhoneSetUp.settle();
        Dialog request = ShadowDialog.getLatestDialog();
        // The "{}" in the pushed message is replaced by the sender's name.
        assertEquals("Ravi wants to see where you are.", ((TextView) request.findViewById(R.id.txtMessage)).getText().toString());
        int before = PushStandIn.posted().size();
        request.findViewById(R.id.btnAccept).performClick();
        PhoneSetUp.settle();
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(13.01);
        later.setLongitude(77.6);
        // A second fix arrives after Accept. The answer count and latitude below must still match
        // the first fix, so this later update sends nothing more.
        shadowOf(locations).simulateLocation(later);
        PhoneSetUp.settle();

        assertEquals(before + 1, PushStandIn.posted().size());
        JSONObject answer = PushStandIn.posted().get(before);
        // The answer goes to the oneSignalId taken from the request.
        assertEquals("player-9", answer.getJSONArray("include_player_ids").getString(0));
        assertTrue(answer.getJSONObject("data").getBoolean("flag"));
        // The latitude travels as the string "12.97", not as a number.
        assertEquals("12.97", answer.getJSONObject("data").getString("latitude"));
        // The history row stored under the push id "push-7" has version 1 after the accept.
        assertEquals(1, ContactsDatabase.getInstance(app).getNotificationByNotiId("push-7").getVersion());
    }

    /** Two requests accepted before the phone has a fix are each answered once a fix comes. */
    @Test
    public void requestsWaitingForAFixAreEachAnswered() throws Exception {
        Application app = PhoneSetUp.setUp();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No last known location is set here, so the phone starts with no fix.
        PhoneSetUp.startApp();
        int before = PushStandIn.posted().size();
        for (String requester : new String[]{"player-9", "player-10"}) {
            // Push ids come out as "push-player-9" and "push-player-10", one per requester.
            PushStandIn.deliver("push-" + requester, new JSONObject().put("type", EventTypes.locationRequestEvent).put("name", "Ravi")
                    .put("oneSignalId", requester).put("message", "{} wants to see where you are."));
            PhoneSetUp.settle();
            // Each dialog is accepted before any fix exists, so both requests wait.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        // Only the latitude is set; the longitude stays at its default of 0.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Polls up to four settles and stops early once two answers have been posted.
        for (int i = 0; i < 4 && PushStandIn.posted().size() < before + 2; i++) {
            PhoneSetUp.settle();
        }

        // A TreeSet ignores the order of the answers and sorts the ids as strings, so "player-10"
        // sorts before "player-9" because '1' comes before '9'.
        java.util.TreeSet<String> answered = new java.util.TreeSet<>();
        for (JSONObject answer : PushStandIn.posted().subList(before, PushStandIn.posted().size())) {
            answered.add(answer.getJSONArray("include_player_ids").getString(0));
        }
        assertEquals("[player-10, player-9]", answered.toString());
        // The set would hide a duplicate answer, so the exact total is checked as well.
        assertEquals(before + 2, PushStandIn.posted().size());
    }
}
