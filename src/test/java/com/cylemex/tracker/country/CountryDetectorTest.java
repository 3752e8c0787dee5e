/*
 * start sets the network country ISO, gives a LookupServer a directory built from a string, and
 * opens MainActivity. It waits up to five settles for a default country code to be stored. It then
 * returns spCountryPicker's text, such as "+49 DE". The three tests cover the network country, the
 * geo-IP fallback and the default of 91.
 */
package com.cylemex.tracker.country;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneSetUp;
import server.LookupServer;

@RunWith(RobolectricTestRunner.class)
public class CountryDetectorTest {

    /** Starts the app with this network country and the geo-IP stand-in's directory; returns the search tab's code. */
    private static String start(String networkCountry, String directory) throws Exception {
        Application app = PhoneSetUp.setUp();
        // An empty string means the phone reports no network country.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(networkCountry);
        LookupServer server = new LookupServer(new ByteArrayInputStream(directory.getBytes("UTF-8")));
        app.getSharedPreferences("callerId", Context.MODE_PRIVATE).edit().putString("server_address", server.start()).commit();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Stops as soon as a code is stored. When nothing answers, all five rounds run, about
            // 4.5 seconds.
            for (int i = 0; i < 5 && PreferenceManager.getDefaultCountryCode().isEmpty(); i++) {
                PhoneSetUp.settle();
            }
            return ((TextView) activity.findViewById(R.id.spCountryPicker)).getText().toString();
        } finally {
            // The server is stopped even when the activity or the wait throws.
            server.stop();
        }
    }

    /** The phone's network country gives the stored phone code before any geo-IP service; a stored code is kept. */
    @Test
    public void theNetworkCountryGivesThePhoneCodeOnce() throws Exception {
        // The network country "de" wins over the directory's US answer and shows as "+49 DE".
        assertEquals("+49 DE", start("de", "ip|127.0.0.1|US\n"));
        assertEquals("49", PreferenceManager.getDefaultCountryCode());

        // This is the same application that start used, still holding 49; only the network country
        // changes to "in".
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        new CountryDetector(RuntimeEnvironment.getApplication()).detectCountry();
        // Detecting again leaves 49, because a stored code is not replaced.
        assertEquals("49", PreferenceManager.getDefaultCountryCode());
    }

    /** Without a network country, the geo-IP answer that comes after the search tab is open is stored and shown. */
    @Test
    public void withoutANetworkCountryTheLateGeoIpAnswerIsKept() throws Exception {
        // With no network country, the directory's US answer is stored as 1 and shown as "+1 US".
        assertEquals("+1 US", start("", "ip|127.0.0.1|US\n"));
        assertEquals("1", PreferenceManager.getDefaultCountryCode());
    }

    /** When no source answers, 91 stands as the default. */
    @Test
    public void withNoAnswer91Stands() throws Exception {
        // An empty directory gives no geo-IP answer, so the default stands.
        assertEquals("+91 IN", start("", ""));
        assertEquals("91", PreferenceManager.getDefaultCountryCode());
    }
}
