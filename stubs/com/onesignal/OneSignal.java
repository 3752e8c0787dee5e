/* Stand-in for the OneSignal 3 SDK (not served by the registries here): a push service is not rebuilt. It keeps the
 * notifications the app posts, and hands a push given to PushStandIn to the app's extender service and handlers. */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    static Context appContext;
    static NotificationOpenedHandler openedHandler;
    static NotificationReceivedHandler receivedHandler;
    static boolean subscribed;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static class Builder {
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
        }
    }

    public static Builder startInit(Context context) {
        appContext = context.getApplicationContext();
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    /** Sends a push: the stand-in keeps it, as the push server would, and answers with its id. */
    public static void postNotification(JSONObject json, PostNotificationResponseHandler handler) {
        String id = PushStandIn.keep(json);
        if (handler != null) {
            try {
                handler.onSuccess(new JSONObject().put("id", id));
            } catch (org.json.JSONException e) {
                handler.onFailure(new JSONObject());
            }
        }
    }
}
