package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Puts the phone in place for a test as Android would have it: the device stand-in registered, permissions granted. */
public class PhoneSetUp {
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String authority : PhoneStandIn.AUTHORITIES) {
            Robolectric.setupContentProvider(PhoneStandIn.class, authority);
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return app;
    }
}
