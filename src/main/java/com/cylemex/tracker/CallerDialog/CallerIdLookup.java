/*
 * Looks up a caller's name for a phone number in two stages and reports the result through
 * CallerResultListener. query stores the context and sends an asynchronous GET to a JSON
 * batch-search endpoint. WhosThatResponseHandler reports a hit directly; on an empty title, a
 * non-zero status, a parse error or a failed request it starts ShowCallerTask, which scrapes an
 * HTML search page on a background thread. Each result carries the caller's index and a tag naming
 * the source that answered. setListener must be called before query, because the result paths call
 * the listener without a null check.
 */
package com.cylemex.tracker.CallerDialog;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cylemex.tracker.Utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CallerIdLookup {
    /**
     * Keeps the request arguments so the fallback can repeat the lookup.
     */
    public class WhosThatResponseHandler extends AsyncHttpResponseHandler {

        String countryCode = "";
        String callerNumber = "";
        int callerIndex = 0;

        /**
         * The country code is kept as passed, possibly empty; ShowCallerTask resolves the stored
         * default again on its own.
         */
        public WhosThatResponseHandler(String countryCode, String number, int index) {
            super();
            this.countryCode = countryCode;
            callerNumber = number;
            callerIndex = index;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            try {
                String responseString = new String(binaryData);
                JSONObject jsonResponse = new JSONObject(responseString);
                // Only a status code of "0" counts as an answer; any other code, or a missing
                // status object, falls through to the scrape.
                if(jsonResponse.getJSONObject("status").getString("code").equalsIgnoreCase("0")){
                    JSONObject dataJson = jsonResponse.getJSONArray("data").getJSONObject(0);
                    // Reading "number" throws when the first data entry lacks it, which sends the
                    // lookup to the fallback like any other parse error.
                    dataJson.getString("number");
                    String titleResponse = dataJson.getString("title");
                    if(!titleResponse.equalsIgnoreCase("")){
                        Log.d("APIRESPONCE" , "CALL WHOSTHAT API RESPONCE "+responseString);
                        // Passes the raw response bytes on unchanged, tagged with whosThatTag.
                        listener.onCallerFound(statusCode, headers, binaryData, countryCode,  callerNumber, callerIndex, whosThatTag);
                    }else{
                        new ShowCallerTask(countryCode , callerNumber ,callerIndex).execute();
                    }
                }else{
                    new ShowCallerTask(countryCode , callerNumber ,callerIndex).execute();
                }
            } catch (Exception e) {
                new ShowCallerTask(countryCode , callerNumber ,callerIndex).execute();
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            try{
                new ShowCallerTask(countryCode , callerNumber ,callerIndex).execute();
            }catch(Exception ex){

            }
        }
    }

    private CallerResultListener listener;

    public interface CallerResultListener {
        public void onCallerFound(int statusCode, Header[] headers,
                                  byte[] binaryData,String countryCode , String number , int index , String tag);

        public void onCallerError(int statusCode, Header[] headers,
                                  byte[] binaryData, Throwable error ,int index , String countryCode , String number);
    }

    private Context context;

    public void query(Context context, String countryCode ,String number, int callIndex) {
        this.context = context;
        Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + number );
        requestWhosThat(countryCode , number, callIndex);
    }

    public String showCallerTag = "showcaller_api_responce";
    public String whosThatTag = "whosthat";
    public String truesearchSource = "truesearch";

    public void setListener(CallerResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the stored default country code, but only after query has set a context; before that
     * it returns "".
     */
    private String getCountryCode() {

        String code = "";

        if (context != null) {
            code = PreferenceManager.getDefaultCountryCode();
        }

    return code;
    }

    public void requestWhosThat(String countryCode ,String number, int index) {
        Log.d("APIRESPONCE" , "APIRESPONCE CALL WHOSTHAT API "+number);
        String countryCodeToGet ="";
        // A null or empty code falls back to the stored default.
        if(countryCode != null && !countryCode.equalsIgnoreCase("")){
            countryCodeToGet = countryCode;
        }else{
            countryCodeToGet = getCountryCode();
        }
        // URL encoding is turned off below, so the plus sign is written already encoded as %2B
        // before the digits: code "1" and number "5551234" give e164=%2B15551234.
        String api = PreferenceManager.getServerAddress("https://redirector.whosthat.mobi") + "/whosthat/batchsearch?e164=%2B" + countryCodeToGet + number;

        AsyncHttpClient client = new AsyncHttpClient();
        // 2 * 60 * 1000 = 120000 ms, a two-minute timeout.
        client.setTimeout(2 * 60 * 1000);
        client.setURLEncodingEnabled(false);
        // Each request builds its own client and a new cached thread pool.
        client.setThreadPool(Executors.newCachedThreadPool());

        // execute request
        client.get(api, new WhosThatResponseHandler(countryCode, number, index));
    }

    /**
     * The fallback lookup. Name and image start as the string "null", address as "1" and carrier
     * as "", and only a scrape that gets past the error checks overwrites them.
     */
    class ShowCallerTask extends AsyncTask<Void, Void, Void> {
        private String callerName = "null";
        private String callerAddress = "1";
        private String callerCarrier = "";
        private String callerImageUrl = "null";
        String number;
        int index;
        private final String countryCode;
        String countryCodeToQuery;
        int errorFlag = 0;

        public ShowCallerTask(String countryCode ,String number, int index){
            this.number = number;
            this.index = index;
            this.countryCode = countryCode;

            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                countryCodeToQuery = countryCode;
            } else {
                countryCodeToQuery = getCountryCode();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // errorFlag is this task's own, so overlapping lookups on one instance keep apart. It
            // is reset here and read after the task finishes.
            errorFlag = 0;
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Builds the search URL with a literal "+", the resolved country code and the number,
            // and fetches the page with Jsoup on the background thread.
            String adress = PreferenceManager.getServerAddress("https://www.show-caller.com") + "/search?phonenumber=+" + countryCodeToQuery + number;
            try {
                Document doc = org.jsoup.Jsoup.connect(adress).get();
                // Matches span elements whose class attribute is exactly "yz-msg clearfix".
                callerName = doc.select("span[class=yz-msg clearfix]").text();
                Log.d("APIRESPONCE" , "APIRESPONCE CALL SHOWCALLER API  Number :- " + number );
                // These two page messages mean no usable name, so they are reported as an error
                // rather than as a result.
                if (callerName.equalsIgnoreCase("Search limit exceeded!")
                        || callerName.equalsIgnoreCase("No name associated with this number")) {
                    Log.d("APIRESPONCE" , "CALL SHOWCALLER API Error : - "+callerName);
                    errorFlag = 1;
                } else {
                    Elements elements = doc.getElementsByClass("valign ph-pr-address");
                    if (elements.size() > 0) {
                        // The address is the first element of that class with the "ADDRESS"
                        // caption removed; the carrier is the third, read only when at least three
                        // exist.
                        callerAddress = elements.get(0).text().replace("ADDRESS","").trim();
                        if (elements.size() > 2) {
                            callerCarrier = elements.get(2).text().replace("CARRIER","").trim();
                        }
                    }
                    Elements more_data_div = doc.select("div.left").select("img");
                    // abs:src resolves the first matching image's source against the page URL;
                    // with no match it is "".
                    callerImageUrl = more_data_div.attr("abs:src");

                }
            } catch (IOException e) {
                // A network or HTTP error from Jsoup sets the flag, so the listener receives
                // onCallerError.
                errorFlag = 1;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);

            if (errorFlag == 1) {
                // Reports status 101 with no headers or body, passing countryCodeToQuery and then
                // number.
                listener.onCallerError(101, null, null, null, index , countryCodeToQuery, number);
            } else {
                try{
                    // The site's placeholder image is turned into the string "null", the field's
                    // starting value.
                    if(callerImageUrl.equalsIgnoreCase("https://www.show-caller.com/img/default.png")){
                        callerImageUrl = "null";
                    }
                    if(callerName.equalsIgnoreCase("Search limit exceeded!")
                            || callerName.equalsIgnoreCase("No name associated with this number")){
                        callerName = "null";
                    }
                }catch(Exception ex){
                    callerImageUrl = "null";
                    callerName = "null";
                }
                // The payload is a JSON object holding only "name" and "image", UTF-8 encoded; if
                // building it fails, null bytes are passed on.
                byte[] responseBytes = null;
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name" , callerName);
                    jsonObject.put("image" , callerImageUrl);
                    Log.d("APIRESPONCE" , "CALL SHOWCALLER API RESPONCE "+jsonObject.toString());
                    responseBytes = jsonObject.toString().getBytes("UTF-8");
                }catch(Exception ex){

                }
                // Status 200 and showCallerTag mark the scraped source; countryCode is the code
                // first passed in, possibly empty, not countryCodeToQuery.
                listener.onCallerFound(200, null, responseBytes, countryCode, number, index, showCallerTag);
            }
        }
    }

    String apiResponseTag = "our_api_responce";
}
