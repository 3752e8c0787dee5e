/*
 * Checks the first-start path. With three contacts on the phone and nothing saved, turning to the
 * fourth tab starts ContactUploadService. The test then runs the service's handler itself, because
 * Robolectric only records starts. Finally it checks the saved list and the order of the rows on
 * the tab.
 */
package com.cylemex.tracker.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ContactUploadServiceTest {

    /** With nothing saved yet, the contacts tab starts the sync service; its run saves the list and fills the tab. */
    @Test
    public void theContactsTabStartsTheSyncAndShowsItsContacts() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Zoe Hart", false, new String[]{"+91 98100 12345:2"}, "");
        PhoneStandIn.insertContact(app.getContentResolver(), "Adam Cole", false, new String[]{"+1 415 555 0101:2"}, "");
        // Mia Star is the only contact inserted with true; the ordering checks expect her ahead of
        // Adam Cole and Zoe Hart.
        PhoneStandIn.insertContact(app.getContentResolver(), "Mia Star", true, new String[]{"+91 99000 54321:2"}, "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
        PhoneSetUp.settle();

        // Only the first recorded start is read, so the sync must be the first service the app
        // starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ContactUploadService.class.getName(), started.getComponent().getClassName());
        // isUploading is already true once the start is recorded, before the service has run.
        assertTrue(ContactUploadService.isUploading);
        // onHandleIntent is called directly on the test thread instead of on the service's worker.
        Robolectric.buildService(ContactUploadService.class, started).create().get().onHandleIntent(started);
        PhoneSetUp.settle();

        // The saved list is read back as text from PreferenceManager, so a contains check finds
        // the name.
        assertTrue(PreferenceManager.getContactListData().contains("Adam Cole"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contactsRecyclerView);
        List<String> rows = PhoneSetUp.texts(list);
        // Expected order is Mia Star, then Adam Cole, then Zoe Hart; the row list is printed when
        // either check fails.
        assertTrue(rows.toString(), rows.indexOf("Mia Star") < rows.indexOf("Adam Cole"));
        assertTrue(rows.toString(), rows.indexOf("Adam Cole") < rows.indexOf("Zoe Hart"));
    }
}
