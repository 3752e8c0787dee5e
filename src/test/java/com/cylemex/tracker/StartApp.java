/*
 * Builds the phone's state and then launches whatever activity the manifest names. The providers
 * are registered, filled from the data file, pointed at the lookup server and given every
 * requested permission. The tab loads then get about two seconds of real time and as much looper
 * time. Finally every visible text is dumped to standard output and the decor view is drawn to a
 * PNG. NATIVE graphics mode makes draw produce real pixels instead of an empty bitmap.
 */
package com.cylemex.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.PhoneStandIn;
import server.LookupServer;

/**
 * "Start the app": not a test, run by hand with  mvn -q test -Dtest=StartApp
 * Puts the phone in place as Android would have it (the device stand-in registered and filled from
 * stubs/phone/phone-data.txt, the manifest's permissions granted, the lookup stand-in server started and the app's
 * server_address pointed at it), launches the manifest's MAIN/LAUNCHER activity,
 * prints the visible texts and writes target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Every authority in PhoneStandIn.AUTHORITIES gets its own registration of the same
        // provider class.
        for (String authority : PhoneStandIn.AUTHORITIES) {
            Robolectric.setupContentProvider(PhoneStandIn.class, authority);
        }
        // Try-with-resources closes the data file even when fill throws.
        try (FileInputStream data = new FileInputStream("stubs/phone/phone-data.txt")) {
            PhoneStandIn.fill(app, data);
        }
        LookupServer server = new LookupServer(new FileInputStream("stubs/server/directory.txt"));
        // The same preferences file and key that the tests use, so the app sends lookups to this
        // server.
        app.getSharedPreferences("callerId", Context.MODE_PRIVATE).edit().putString("server_address", server.start()).commit();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so the app's runtime permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launch.getComponent().flattenToShortString());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Twenty rounds of a 100 ms real sleep for background threads plus 100 ms of main-looper
        // time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100); // background loads of the tabs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view spans the configured screen, 360 by 640 dp at xhdpi, which is 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/main.png");
        // mkdirs creates target/screens when it is missing; its false result for an existing
        // directory is ignored.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Walks depth first in child order and prints each non-empty TextView text; buttons and edit
     * fields count, being TextViews. A view that is not shown, or is clipped off entirely, is
     * skipped along with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println("  text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
