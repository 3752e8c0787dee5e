/* Stand-in for the OneSignal 3 SDK (not served by the registries here): a push service is not rebuilt. It keeps the
 * notifications the app posts, and hands a push given to PushStandIn to the app's extender service and handlers. */
package com.onesignal;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The push server's side of the stand-in: what the app posted, and delivery of a push to this phone. */
public class PushStandIn {
    private static final List<JSONObject> posted = new ArrayList<>();

    static synchronized void keep(JSONObject json) {
        posted.add(json);
    }

    /** The notifications that the app has posted so far, oldest first. */
    public static synchronized List<JSONObject> posted() {
        return new ArrayList<>(posted);
    }

    /**
     * Hands a push to the app as the SDK does: first to the extender service that the manifest declares for
     * com.onesignal.NotificationExtender; unless it returns true, the push is shown and the received handler told.
     * Returns whether the push was shown.
     */
    public static boolean deliver(String notificationId, JSONObject additionalData) throws Exception {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = notificationId;
        payload.additionalData = additionalData;
        Intent action = new Intent("com.onesignal.NotificationExtender").setPackage(OneSignal.appContext.getPackageName());
        for (ResolveInfo info : OneSignal.appContext.getPackageManager().queryIntentServices(action, 0)) {
            // The extender is made with newInstance, not started as a service, so it has no
            // Context and gets no onCreate, where the OneSignal SDK starts it through Android.
            NotificationExtenderService extender = (NotificationExtenderService) Class.forName(info.serviceInfo.name).newInstance();
            OSNotificationReceivedResult result = new OSNotificationReceivedResult();
            result.payload = payload;
            if (extender.onNotificationProcessing(result)) {
                return false;
            }
        }
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        if (OneSignal.receivedHandler != null) {
            OneSignal.receivedHandler.notificationReceived(notification);
        }
        return true;
    }
}
