/* Stand-in for the OneSignal 3 SDK (not served by the registries here): a push service is not rebuilt. It keeps the
 * notifications the app posts, and hands a push given to PushStandIn to the app's extender service and handlers. */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
