/*
 * Intercepts pushes for location requests and responses, stores each as a notification record in
 * ContactsDatabase, and hands it to whatever screen is open: LocationTracker2's dialog for
 * requests, SearchFragment's handler for responses. Both the returned boolean and whether a record
 * is written depend on which of these static hooks are non-null when the push arrives.
 */
package com.cylemex.tracker.Utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cylemex.tracker.Fragments.SearchFragment;
import com.cylemex.tracker.Model.AppSettings;
import com.cylemex.tracker.database.ContactsDatabase;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles incoming pushes before the SDK does. The boolean returned from onNotificationProcessing decides whether the
 * push is shown.
 */
public class NotificationExtenderBareBonesExample extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(final OSNotificationReceivedResult notification) {
        // Without the application context the database cannot be opened, so the push is suppressed
        // outright.
        if (PreferenceManager.appContext != null) {
            JSONObject data = notification.payload.additionalData;
            if (data == null)
                return false;
            Log.d("DATA::::", data.toString());
            try {
                final ContactsDatabase database = ContactsDatabase.getInstance(PreferenceManager.appContext);
                final AppSettings appSettings = new AppSettings();
                // The sender name comes from UserName, falling back to name; if neither key
                // exists, JSONException is thrown and the push ends up shown by the SDK.
                if (data.has("UserName"))
                    appSettings.setToken(data.getString("UserName"));
                else
                    appSettings.setToken(data.getString("name"));

                // The record reuses AppSettings setters: country holds the arrival time in
                // milliseconds as text and language holds the push's notification ID.
                appSettings.setPhone("");
                appSettings.setCountry(String.valueOf(System.currentTimeMillis()));
                appSettings.setLanguage(notification.payload.notificationID);
                if (data.getString("type").equals(EventTypes.locationRequestEvent)) {
                    System.out.println(">>>>> location request");
                    appSettings.setVersion(2);
                    // The {} placeholder stays in the stored text. The request is written before
                    // the UI check, so it is recorded even when no activity is open and the SDK
                    // shows the push instead.
                    appSettings.setUserName("{} is waiting for your confirmation to get your location.");
                    appSettings.setSortMode(0);
                    appSettings.setAddress(data.getString("oneSignalId"));
                    database.insertNotification(appSettings);
                    if (LocationTracker2.activity != null) {
                        // Dialog work must run on the UI thread, so it is posted to the main
                        // looper; errors inside it are only printed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LocationTracker2.showRequestDialog(data, notification.payload.notificationID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return true; // Return true to prevent the OneSignal SDK for displaying the notification.
                    } else
                        return false;
                } else if (data.getString("type").equals(EventTypes.locationRequestResponseEvent)) {

                    // Responses are forwarded as a what=1010 message carrying the raw JSON and
                    // recorded as version 4, with an accepted or declined template chosen by the
                    // flag field; with no SearchFragment handler nothing is stored, yet the push
                    // is still suppressed.
                    if (SearchFragment.handler != null) {
                        Message message = new Message();
                        message.obj = data.toString();
                        message.what = 1010;
                        SearchFragment.handler.sendMessage(message);
                        if (data.getBoolean("flag")) {
                            appSettings.setVersion(4);
                            appSettings.setUserName("{} accepted your request to track location.");
                        } else {
                            appSettings.setVersion(4);
                            appSettings.setUserName("{} declined your request to track location.");
                        }
                        appSettings.setSortMode(0);
                        database.insertNotification(appSettings);

                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any other type, or a JSON error, falls through to false, so the SDK shows the push
            // normally.
            return false;
        } else
            return true; // Return true to prevent the OneSignal SDK for displaying the notification.
    }
}
