/* Stand-in for the OneSignal 3 SDK (not served by the registries here): a push service is not rebuilt. It keeps the
 * notifications the app posts, and hands a push given to PushStandIn to the app's extender service and handlers. */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    static Context appContext;
    static NotificationOpenedHandler openedHandler;
    static NotificationReceivedHandler receivedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    /** The app passes none: the stand-in tells nobody of a post's result. */
    public interface PostNotificationResponseHandler {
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

        /**
         * Starts nothing, where the OneSignal SDK registers the device for push here and begins
         * taking notifications.
         */
        public void init() {
        }
    }

    public static Builder startInit(Context context) {
        appContext = context.getApplicationContext();
        return new Builder();
    }

    /** The stand-in keeps no subscription. */
    public static void setSubscription(boolean enable) {
    }

    /** Sends a push: the stand-in keeps it, as the push server would. */
    public static void postNotification(JSONObject json, PostNotificationResponseHandler handler) {
        PushStandIn.keep(json);
    }
}
