/*
 * Only logs the opened push's id under the Push tag; opening a push sets off nothing else here.
 */
package com.cylemex.tracker.Utils;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * Told by OneSignal when the user opens a shown push.
 */
public class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Log.d("Push", "opened " + result.notification.payload.notificationID);
    }
}
