/*
 * Tests the search tab against a LookupServer fed from stubs/server/directory.txt. setUp points
 * the "callerId" preferences at the running server with default country code 91, saves and syncs
 * one contact before MainActivity opens, then turns to the third tab. search types a number, fires
 * the keyboard's search action, waits, and returns the name field. The first test goes through a
 * miss, a local hit, an online hit, a number placed only by the numbering plan, and the history
 * screen. The second test cuts the network. tearDown stops each test's server.
 */
package com.cylemex.tracker.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cylemex.tracker.Activity.HistorySearchActivity;
import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;
import com.cylemex.tracker.contact.ContactFetcher;
import com.cylemex.tracker.database.ContactsDatabase;

import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneSetUp;
import phone.PhoneStandIn;
import server.LookupServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private LookupServer server;
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = PhoneSetUp.setUp();
        // Each test gets its own server; start returns the address that the app reads back from
        // server_address.
        server = new LookupServer(new FileInputStream("stubs/server/directory.txt"));
        app.getSharedPreferences("callerId", Context.MODE_PRIVATE).edit()
                .putString("server_address", server.start()).putString("default_countryCode", "91").commit();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2"}, "");
        // Syncing directly, before the activity exists, saves Ann Lee in advance so the local
        // lookup can find her without running a started service.
        new ContactFetcher(app).syncContacts(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        PhoneSetUp.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String search(String number) throws Exception {
        TextView bar = (TextView) activity.findViewById(R.id.search_bar_text);
        bar.setText(number);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Five settles give the lookup, which may go to the server and back, about 4.5 seconds of
        // real time (15 sleeps of 60 ms each) while the main looper runs what it posts.
        for (int i = 0; i < 5; i++) {
            PhoneSetUp.settle();
        }
        // Returns the name text even after a miss, when it may be hidden or left from before, so
        // callers check visibility separately.
        return ((TextView) activity.findViewById(R.id.txtName)).getText().toString();
    }

    /** A saved number is found locally with its place and kept in the history; an unsaved one is looked up online, one only the numbering plan knows shows its place; the history clears. */
    @Test
    public void savedNumbersAreFoundLocallyAndOthersOnline() throws Exception {
        // A number that finds nothing shows txtNoData rather than a name.
        search("5555500000");
        assertTrue(activity.findViewById(R.id.txtNoData).isShown());

        assertEquals("Ann Lee", search("9810012345")); // after a miss, with no tap on the field
        assertTrue(activity.findViewById(R.id.txtName).isShown());
        assertEquals("Delhi, India", ((TextView) activity.findViewById(R.id.txtLocation)).getText().toString());
        // The newest history entry, at index 0, holds the found name as its token.
        assertEquals("Ann Lee", ContactsDatabase.getInstance(app).getAllNotifications().get(0).getToken());

        // Neither the name nor the carrier is among the phone's contacts, so both can only come
        // from the server's directory.
        assertEquals("Sunrise Pizza", search("8888800000"));
        assertEquals("Jio", ((TextView) activity.findViewById(R.id.txtSimCardName)).getText().toString());

        search("9820033445"); // only the numbering plan places it
        assertTrue(activity.findViewById(R.id.txtLocation).isShown());
        assertEquals("Mumbai, India", ((TextView) activity.findViewById(R.id.txtLocation)).getText().toString());

        activity.findViewById(R.id.clear_btn).performClick(); // clears the field
        activity.findViewById(R.id.clear_btn).performClick(); // an empty field opens the history
        // Robolectric only records the start, so the recorded intent is replayed into a new
        // HistorySearchActivity.
        Activity history = Robolectric.buildActivity(HistorySearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        PhoneSetUp.settle();
        // Exactly one entry remains after all the searches above, the one for the saved number.
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.notificationsList)).getAdapter().getItemCount());
        // The menu item only opens a confirmation dialog; nothing is deleted until its positive
        // button is clicked.
        shadowOf(history).clickMenuItem(R.id.clearHistory);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneSetUp.settle();
        // Reads the database itself rather than the on-screen list, so the clear must reach
        // storage.
        assertEquals(0, ContactsDatabase.getInstance(app).getAllNotifications().size());
    }

    /** Offline, an unsaved number ends its search with the no-data message. */
    @Test
    public void offlineAnUnsavedNumberEndsWithNoData() throws Exception {
        // With no active network info, the connectivity check sees the phone as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("8888800000");
        // The progress indicator must be gone too, which shows the search ended instead of
        // hanging.
        assertFalse(activity.findViewById(R.id.searchProgress).isShown());
        assertTrue(activity.findViewById(R.id.txtNoData).isShown());
    }
}
