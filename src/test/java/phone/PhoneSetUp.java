/*
 * Shared set-up for the app's tests. setUp must run first in each test: it clears the app's static
 * state, registers the PhoneStandIn providers and grants permissions. Tests then seed data with
 * call or PhoneStandIn, open screens with startApp or Robolectric, and call settle after every
 * step that goes to a background thread. phones, texts and onScreen read the provider or view tree
 * back for assertions.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Puts the phone in place for a test as Android would have it: a fresh process, the device stand-in registered, permissions granted. */
public class PhoneSetUp {
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: Robolectric keeps the app's static fields from test to test
        for (Class<?> singleton : new Class<?>[]{com.cylemex.tracker.ads.AdManager.class, com.cylemex.tracker.database.ContactsDatabase.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // LocationTracker2's static locationProvider is cleared the same way.
        java.lang.reflect.Field locations = com.cylemex.tracker.Utils.LocationTracker2.class.getDeclaredField("locationProvider");
        locations.setAccessible(true);
        locations.set(null, null);
        // Otherwise a sync begun in an earlier test would still look as if it were running.
        com.cylemex.tracker.Utils.ContactUploadService.isUploading = false;
        // Drops any contact list held over from an earlier test.
        com.cylemex.tracker.Fragments.ContactsFragment.contactList = null;
        for (String authority : PhoneStandIn.AUTHORITIES) {
            Robolectric.setupContentProvider(PhoneStandIn.class, authority);
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so the app's runtime checks pass.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return app;
    }

    /** Starts the app as the launcher does; its screens expect MainActivity to have been opened first. */
    public static void startApp() throws Exception {
        Robolectric.buildActivity(com.cylemex.tracker.MainActivity.class).setup();
        settle();
    }

    /** Runs the contacts sync that the app has started, as Android runs the service. */
    public static void runStartedSync(Application app) throws InterruptedException {
        android.content.Intent started;
        // Drains every recorded service start and runs only the sync ones, with flags 0 and start
        // id 1; the other starts are discarded.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(com.cylemex.tracker.Utils.ContactUploadService.class.getName())) {
                Robolectric.buildService(com.cylemex.tracker.Utils.ContactUploadService.class, started).create().startCommand(0, 1);
            }
        }
        settle();
    }

    public static void call(String number, int type, long minutesAgo, long seconds) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        // minutesAgo becomes milliseconds, so 30 gives a date 1,800,000 ms before now.
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        call.put(CallLog.Calls.DURATION, seconds);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** The phone's numbers as "name number", by name. */
    public static List<String> phones(Application app) {
        List<String> rows = new ArrayList<>();
        android.database.Cursor cursor = app.getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, "display_name");
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("display_name")) + " " + cursor.getString(cursor.getColumnIndex("data1")));
        }
        cursor.close();
        return rows;
    }

    /** Lets background tasks finish and the main loop run what they posted. */
    public static void settle() throws InterruptedException {
        // Fifteen rounds, each a 60 ms real sleep so other threads can run and 100 ms of looper
        // time for posted and delayed tasks; in total about 0.9 seconds of real time and 1.5
        // seconds of looper time.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Whether a view is drawn on the screen: shown, with a width, not clipped off. */
    public static boolean onScreen(View view) {
        // A width above 0 excludes views laid out at zero size; getGlobalVisibleRect is false when
        // the view is clipped off entirely.
        return view.isShown() && view.getWidth() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** Whether the view holding this exact text under a view is drawn on the screen. */
    public static boolean onScreen(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT also matches text that merely contains the search string, ignoring
        // case, so the equals check below keeps only exact matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString()) && onScreen(view)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only this view's own visibility is checked, but the recursion applies the check at every
        // level, so a GONE or INVISIBLE view drops its whole subtree. Clipping is not checked, so
        // rows laid out off screen still count.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped, so empty fields and blank labels never appear in the result.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
