/* Stand-in for the OneSignal 3 SDK (not served by the registries here): a push service is not rebuilt. It keeps the
 * notifications the app posts, and hands a push given to PushStandIn to the app's extender service and handlers. */
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The app's hook for each push: returns true when it handled the push itself, so that it is not shown. */
public abstract class NotificationExtenderService extends Service {
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
