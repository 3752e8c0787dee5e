/*
 * Finds a default country code once and stores it through PreferenceManager, trying sources in a
 * fixed chain until one yields a region. detectCountry starts only while no code is stored; the
 * network region from TelephonyManager comes first, then a JSON lookup by IP handled by
 * IpApiHandler, then a second one handled by FreeGeoIpHandler, which falls back to a fixed
 * default. Each two-letter region found is passed lowercased to the CountryCodePicker, and the
 * code the picker then reports is what gets stored. The HTTP steps are asynchronous, so the chain
 * continues from response callbacks, not from the calling method.
 */
package com.cylemex.tracker.country;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.hbb20.CountryCodePicker;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CountryDetector {

    /**
     * Used only to turn a region name code into the code that is stored.
     */
    private final CountryCodePicker countryPicker;
    private final Context context;

    public CountryDetector(Context context) {
        this.context = context;
        this.countryPicker = new CountryCodePicker(context);
    }

    public void detectCountry() {
        // Any non-empty stored code skips every lookup; getDefaultCountryCode must not return null
        // here.
        if (PreferenceManager.getDefaultCountryCode().equalsIgnoreCase(""))
            detectFromTelephony();
    }

    // Uses the network country first and falls back to IP-based lookups.
    protected void detectFromTelephony() {
        String countryCode;
        try{
            // Any exception in this block, for example a null manager, is caught and sends control
            // to the first IP lookup.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode= manager.getNetworkCountryIso();
            // A null or empty network region moves on to the first IP lookup instead of storing
            // anything.
            if (countryCode != null && !countryCode.equalsIgnoreCase("")){
                System.out.println("Telephony : Country code "+countryCode);
                countryPicker.setCountryForNameCode(countryCode.toLowerCase());
                PreferenceManager.setDefaultCountryCode(countryPicker.getSelectedCountryCode());
            }else {
                System.out.println("Telephony : Country code not found");
                detectFromIpApi();

            }
        }catch(Exception e){
            System.out.println("ErrorMethod1 "+">>>>>>>>>>>>>>>>>>>>>");
            detectFromIpApi();
            e.printStackTrace();
        }
    }

    protected void detectFromIpApi(){
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        // 120000 ms gives each request two minutes; URL encoding is off, so the address is sent
        // exactly as built.
        mHttpClient.setTimeout(120000);
        mHttpClient.setURLEncodingEnabled(false);
        mHttpClient.setThreadPool(Executors.newCachedThreadPool());
        // The base address is whatever PreferenceManager.getServerAddress returns for the given
        // default host, with the JSON path appended; each call builds a new client and thread
        // pool.
        mHttpClient.get(PreferenceManager.getServerAddress("http://ip-api.com") + "/json",new IpApiHandler());
    }

    protected void detectFromFreeGeoIp(){
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        mHttpClient.setTimeout(120000);
        mHttpClient.setURLEncodingEnabled(false);
        mHttpClient.setThreadPool(Executors.newCachedThreadPool());

        mHttpClient.get(PreferenceManager.getServerAddress("http://freegeoip.net") + "/json/",new FreeGeoIpHandler());
    }

    /**
     * Last step of the chain: after parse errors, empty codes and failures, when no source has
     * stored a code, 91 stands as the default.
     */
    protected class FreeGeoIpHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String countryCode;

            try{
                String mString = new String(response);
                JSONObject mJsonObject = new JSONObject(mString);
                // A body without country_code makes getString throw, and a null response makes new
                // String throw; both land in the catch, which stores nothing.
                countryCode = mJsonObject.getString("country_code");
                if (countryCode != null && !countryCode.equals("")){
                    System.out.println("http://freegeoip.net : Country code "+countryCode);
                    // Re-checked because IpApiHandler can reach this service after a code was
                    // stored; a stored code is never replaced here.
                    if (PreferenceManager.getDefaultCountryCode().equalsIgnoreCase("")) {
                        countryPicker.setCountryForNameCode(countryCode.toLowerCase());
                        PreferenceManager.setDefaultCountryCode(countryPicker.getSelectedCountryCode());
                    }
                }else {
                    System.out.println("http://freegeoip.net : Country code not found");

                }
            }catch(Exception e){
                System.out.println("http://freegeoip.net : Country code not found");

            }
            // Runs after every success path, so a response that stored nothing still ends with the
            // default.
            storeDefaultCode();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            storeDefaultCode();
        }

        private void storeDefaultCode() {
            if (PreferenceManager.getDefaultCountryCode().equalsIgnoreCase("")) {
                PreferenceManager.setDefaultCountryCode("91");
            }
        }
    }

    /**
     * First IP lookup; every outcome other than storing a code hands control to
     * detectFromFreeGeoIp.
     */
    protected class IpApiHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String status;
            String countryCode;

            try{
                String mString = new String(response);
                JSONObject mJsonObject = new JSONObject(mString);
                status = mJsonObject.getString("status");
                // Any status other than "success", or a missing status key, which throws into the
                // catch, goes to the second service.
                if (status.equalsIgnoreCase("success")){
                    countryCode = mJsonObject.getString("countryCode");
                    if (countryCode != null && !countryCode.equals("")){
                        System.out.println("ip-api.com : Country code "+countryCode);
                        if (PreferenceManager.getDefaultCountryCode().equalsIgnoreCase("")) {
                            countryPicker.setCountryForNameCode(countryCode.toLowerCase());
                            PreferenceManager.setDefaultCountryCode(countryPicker.getSelectedCountryCode());
                        }else {
                            detectFromFreeGeoIp();
                        }
                    }else {
                        System.out.println("ip-api.com : Country code not found");
                        detectFromFreeGeoIp();
                    }
                }else {
                    detectFromFreeGeoIp();
                }
            }catch(Exception e){
                System.out.println("http://freegeoip.net : Country code not found");
                detectFromFreeGeoIp();

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // An exception while starting the second request is swallowed, so in that case no
            // default is stored.
            try{
                detectFromFreeGeoIp();
            }catch(Exception ignored){

            }
        }
    }
}
