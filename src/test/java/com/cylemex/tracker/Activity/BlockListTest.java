/*
 * Drives the block-list screens end to end under Robolectric: each test prepares the phone through
 * PhoneSetUp, starts the app, walks through a screen as a user would, then checks both the shown
 * list and CommunicationUtils.isBlockedNumber. Robolectric starts no second activity by itself, so
 * each test builds the next screen from the recorded intent and delivers RESULT_OK with
 * receiveResult.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.CommunicationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    /** The block screen adds a "begins with" pattern through AddCustomNumberToBlockList; the call check then blocks by it. */
    @Test
    public void aBeginsWithPatternAddedFromTheBlockScreenBlocksMatchingNumbers() throws Exception {
        PhoneSetUp.setUp();
        PhoneSetUp.startApp();
        ActivityController<ContactBlockedActivity> blockScreen = Robolectric.buildActivity(ContactBlockedActivity.class).setup();
        blockScreen.get().findViewById(R.id.btnBeginsWith).performClick();
        ShadowActivity.IntentForResult request = shadowOf(blockScreen.get()).getNextStartedActivityForResult();
        // The type extra tells the add screen which kind of pattern to store; the second test
        // covers a start without it.
        assertEquals("beginsWith", request.intent.getStringExtra("type"));

        Activity add = Robolectric.buildActivity(AddCustomNumberToBlockList.class, request.intent).setup().get();
        // Checked before anything is typed: an empty field must not offer Done.
        assertFalse(add.findViewById(R.id.fabDone).isShown());
        ((EditText) add.findViewById(R.id.edtNumber)).setText("98100");
        add.findViewById(R.id.fabDone).performClick();
        // Finishing is the add screen's only sign of success; its result then goes to the block
        // screen by hand.
        assertTrue(add.isFinishing());
        shadowOf(blockScreen.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

        RecyclerView list = (RecyclerView) blockScreen.get().findViewById(R.id.blockList);
        // One row, because a pattern is one entry however many numbers it matches.
        assertEquals(1, list.getAdapter().getItemCount());
        // 98100 begins the first number but not the second, which differs in its second digit, so
        // only the first is blocked.
        assertTrue(CommunicationUtils.isBlockedNumber("9810012345"));
        assertFalse(CommunicationUtils.isBlockedNumber("9910012345"));
    }

    /** Started with extras but no match type, the screen adds the number as typed, an exact number. */
    @Test
    public void withoutATypeTheNumberIsBlockedExactly() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneSetUp.startApp();
        // The from extra gives the intent extras while type stays unset, the case this test
        // covers.
        Activity add = Robolectric.buildActivity(AddCustomNumberToBlockList.class,
                new Intent(app, AddCustomNumberToBlockList.class).putExtra("from", "settings")).setup().get();
        ((EditText) add.findViewById(R.id.edtNumber)).setText("9810012345");
        add.findViewById(R.id.fabDone).performClick();
        assertTrue(CommunicationUtils.isBlockedNumber("9810012345"));
        // The same digits with one more at the end stay allowed, so an exact entry does not act as
        // a prefix.
        assertFalse(CommunicationUtils.isBlockedNumber("98100123456"));
    }

    /** The call-log picker offers a number called several times once; the rows ticked, also under a search, are the numbers blocked. */
    @Test
    public void theCallLogPickerBlocksEachTickedNumberOnce() throws Exception {
        PhoneSetUp.setUp();
        // minutesAgo takes 5 then 15, so each number gets two calls: the outgoing ones 5 and 15
        // minutes ago, the incoming ones 10 and 20.
        for (int minutesAgo = 5; minutesAgo <= 20; minutesAgo += 10) {
            PhoneSetUp.call("+14155550101", android.provider.CallLog.Calls.OUTGOING_TYPE, minutesAgo, 40);
            PhoneSetUp.call("+919810012345", android.provider.CallLog.Calls.INCOMING_TYPE, minutesAgo + 5, 40);
        }
        // The calls are recorded between setUp and startApp, the same order the report test uses.
        PhoneSetUp.startApp();
        ActivityController<ContactBlockedActivity> blockScreen = Robolectric.buildActivity(ContactBlockedActivity.class).setup();
        blockScreen.get().findViewById(R.id.btnFromCallLogs).performClick();
        ShadowActivity.IntentForResult request = shadowOf(blockScreen.get()).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(CallLogsForBlockActivity.class, request.intent).setup().get();
        PhoneSetUp.settle();
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.callLogsForBlockRecycler);
        // Four calls from two numbers give two rows, so the picker lists a repeat caller once.
        assertEquals(2, rows.getAdapter().getItemCount());

        EditText search = (EditText) picker.findViewById(R.id.edtSearch);
        search.setText("98100");
        PhoneSetUp.settle();
        // Under the search only the matching number is listed, so position 0 is its row; the tick
        // has to survive the search being cleared.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout).performClick();
        search.setText("");
        PhoneSetUp.settle();
        picker.findViewById(R.id.fabDone).performClick();
        shadowOf(blockScreen.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

        assertEquals(1, ((RecyclerView) blockScreen.get().findViewById(R.id.blockList)).getAdapter().getItemCount());
        assertTrue(CommunicationUtils.isBlockedNumber("9810012345"));
        // The number left unticked stays allowed.
        assertFalse(CommunicationUtils.isBlockedNumber("4155550101"));
    }
}
