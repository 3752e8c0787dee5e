/*
 * Runs off the main thread through AsyncTask.execute, builds the push body with org.json and hands
 * it to OneSignal.postNotification.
 */
package com.cylemex.tracker.Utils;

import android.os.AsyncTask;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a location request by push. The arguments are the event type, "accept" or "decline", the requester's
 * OneSignal id and, for an accept, the latitude and the longitude. The push data carries what the other phone's
 * extender reads: type, flag (accepted), the sender's name and OneSignal id, and the location.
 */
public class NotificationSender extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        // Any second argument other than exactly "accept", null included, is sent as a decline.
        boolean accepted = "accept".equals(params[1]);
        try {
            JSONObject data = new JSONObject()
                    .put("type", params[0])
                    .put("flag", accepted)
                    .put("name", PreferenceManager.getDisplayName())
                    .put("oneSignalId", PreferenceManager.getOneSignalUid());
            // The location goes in only when five arguments are given, so a decline passes three
            // and carries none.
            if (params.length > 4) {
                data.put("latitude", params[3]).put("longitude", params[4]);
            }
            JSONObject push = new JSONObject()
                    .put("include_player_ids", new JSONArray().put(params[2]))
                    .put("contents", new JSONObject().put("en", PreferenceManager.getDisplayName()
                            + (accepted ? " accepted" : " declined") + " your request to track location."))
                    .put("data", data);
            // With a null handler, neither success nor failure of the send is reported back.
            OneSignal.postNotification(push, null);
        } catch (JSONException e) {
            // A JSON error drops the push, leaving only the stack trace.
            e.printStackTrace();
        }
        return null;
    }
}
