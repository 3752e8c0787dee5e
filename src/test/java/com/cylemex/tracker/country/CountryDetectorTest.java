package com.cylemex.tracker.country;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.cylemex.tracker.Utils.PreferenceManager;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneSetUp;
import server.LookupServer;

@RunWith(RobolectricTestRunner.class)
public class CountryDetectorTest {

    /** The phone's network country gives the stored phone code; a stored code is kept. */
    @Test
    public void theNetworkCountryGivesThePhoneCodeOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        new CountryDetector(app).detectCountry();
        assertEquals("1", PreferenceManager.getDefaultCountryCode());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        new CountryDetector(app).detectCountry();
        assertEquals("1", PreferenceManager.getDefaultCountryCode());
    }

    /** Without a network country, the geo-IP service places the phone by its address. */
    @Test
    public void withoutANetworkCountryTheGeoIpServiceDecides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LookupServer server = new LookupServer(new FileInputStream("stubs/server/directory.txt"));
        app.getSharedPreferences("callerId", Context.MODE_PRIVATE).edit().putString("server_address", server.start()).commit();
        try {
            new CountryDetector(app).detectCountry();
            for (int i = 0; i < 3 && PreferenceManager.getDefaultCountryCode().isEmpty(); i++) {
                PhoneSetUp.settle();
            }
            assertEquals("91", PreferenceManager.getDefaultCountryCode());
        } finally {
            server.stop();
        }
    }
}
