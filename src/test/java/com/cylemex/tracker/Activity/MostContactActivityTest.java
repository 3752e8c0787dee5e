/*
 * Checks the ranking screen reached from the main drawer. One number called three times briefly
 * and another called once for long make the calls tab and the talk-time tab order them
 * differently. The ranking helper reads the adapters of the fragments the activity holds, so it
 * sees the lists as they are after the recreate. The checks also need the banner and the pager to
 * be laid out on screen.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cylemex.tracker.Fragments.rankings.MostContactFragment;
import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.Fragments.rankings.MostTalkingFragment;
import com.cylemex.tracker.Model.ContactStats;
import com.cylemex.tracker.R;
import com.cylemex.tracker.adapters.TopContactsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class MostContactActivityTest {

    /** The numbers in the order that a tab lists them. */
    private static List<String> ranking(MostContactActivity activity, Class<? extends Fragment> tab) {
        List<String> numbers = new ArrayList<>();
        // Walks every fragment in the support fragment manager, keeps those of the given class
        // whose view holds a rankingList with an adapter, and collects each ContactStats id in
        // adapter order; with no matching fragment the result is empty.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments of other tabs give null here, so they add nothing.
            RecyclerView list = tab.isInstance(fragment) ? (RecyclerView) fragment.getView().findViewById(R.id.rankingList) : null;
            if (list != null && list.getAdapter() != null) {
                for (ContactStats contact : ((TopContactsAdapter) list.getAdapter()).contacts) {
                    numbers.add(contact.getId());
                }
            }
        }
        return numbers;
    }

    /** Opened from the drawer, below its banner, the calls tab ranks by number of calls, the talk tab by talk time, also after a rotation. */
    @Test
    public void tabsRankTheNumbersTheirOwnWay() throws Exception {
        PhoneSetUp.setUp();
        for (int i = 1; i <= 3; i++) {
            // +919810012345 gets three outgoing calls, 10, 20 and 30 minutes back, each with 10 in
            // the last argument: 3 calls but 30 in total.
            PhoneSetUp.call("+919810012345", CallLog.Calls.OUTGOING_TYPE, i * 10, 10);
        }
        // +14155550101 gets one incoming call with 900, so it is last by call count and first by
        // talk time.
        PhoneSetUp.call("+14155550101", CallLog.Calls.INCOMING_TYPE, 100, 900);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneSetUp.settle();
        main.findViewById(R.id.layout_mostcontactyou).performClick();
        // The intent the drawer row started opens the ranking screen, so the test runs it as the
        // app would.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<MostContactActivity> screen = Robolectric.buildActivity(MostContactActivity.class, open).setup();
        PhoneSetUp.settle();
        // a rotation: the restored tabs get the new load's rankings
        MostContactActivity activity = screen.recreate().get();
        PhoneSetUp.settle();

        View pager = activity.findViewById(R.id.pager);
        assertTrue(activity.findViewById(R.id.bannerAdView).isShown());
        // A nonzero height and a visible rectangle mean the pager is not pushed off screen by the
        // banner.
        assertTrue(pager.getHeight() > 0 && pager.getGlobalVisibleRect(new Rect()));
        // Ids are the national numbers, without the country code.
        assertEquals("[9810012345, 4155550101]", ranking(activity, MostContactFragment.class).toString());
        assertEquals("[4155550101, 9810012345]", ranking(activity, MostTalkingFragment.class).toString());
    }
}
