package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cylemex.tracker.Fragments.rankings.MostContactFragment;
import com.cylemex.tracker.Fragments.rankings.MostTalkingFragment;
import com.cylemex.tracker.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MostContactActivityTest {

    private static List<String> ranking(MostContactActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return PhoneSetUp.texts((RecyclerView) fragment.getView().findViewById(R.id.rankingList));
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The calls tab ranks by number of calls, the talk tab by talk time. */
    @Test
    public void tabsRankTheNumbersTheirOwnWay() throws Exception {
        PhoneSetUp.setUp();
        for (int i = 1; i <= 3; i++) {
            PhoneSetUp.call("+919810012345", CallLog.Calls.OUTGOING_TYPE, i * 10, 10);
        }
        PhoneSetUp.call("+14155550101", CallLog.Calls.INCOMING_TYPE, 100, 900);
        PhoneSetUp.startApp();
        MostContactActivity activity = Robolectric.buildActivity(MostContactActivity.class).setup().get();
        PhoneSetUp.settle();

        List<String> byCalls = ranking(activity, MostContactFragment.class);
        assertEquals(byCalls.toString(), "3 Calls", byCalls.get(byCalls.indexOf("9810012345") + 1));
        assertEquals(byCalls.toString(), 0, byCalls.indexOf("9810012345") < byCalls.indexOf("4155550101") ? 0 : 1);
        List<String> byTalk = ranking(activity, MostTalkingFragment.class);
        assertEquals(byTalk.toString(), 0, byTalk.indexOf("4155550101") < byTalk.indexOf("9810012345") ? 0 : 1);
    }
}
