/*
 * Checks that the manifest's launcher intent names MainActivity. Started from that intent, the
 * activity must show four custom tabs titled Call, Dial, Search and Contact in that order, and a
 * start-side drawer that holds layout_block.
 */
package com.cylemex.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivityWithFourTabsAndTheDrawer() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is read from the manifest through the package manager, so a change of
        // launcher activity fails here first.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs what the activity posted during setup, so the tabs and their custom views exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Call", "Dial", "Search", "Contact"};
        for (int i = 0; i < 4; i++) {
            // getCustomView returns null for a tab without one, so a plain tab would make this
            // line throw.
            TextView title = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Passing false skips the animation, so isDrawerOpen is already true on the next line.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(activity.findViewById(R.id.layout_block).isShown());
    }
}
