/*
 * Logs the id of each shown push under the Push tag and takes no other action.
 */
package com.cylemex.tracker.Utils;

import android.util.Log;

import com.onesignal.OSNotification;

/**
 * Told by OneSignal of each push that it shows.
 */
public class NotificationReceivedHandler implements com.onesignal.OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        Log.d("Push", "received " + notification.payload.notificationID);
    }
}
