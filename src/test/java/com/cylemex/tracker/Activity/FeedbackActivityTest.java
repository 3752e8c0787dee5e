/*
 * Checks the feedback screen's send button. With the text empty it sets an error on the field and
 * starts nothing; with text it starts a chooser whose wrapped intent is a send action carrying
 * that text.
 */
package com.cylemex.tracker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cylemex.tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneSetUp;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** An empty feedback shows the error and sends nothing; a written one goes out as a mail with its text. */
    @Test
    public void feedbackIsMailedOnlyWhenWritten() throws Exception {
        PhoneSetUp.setUp();
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = (EditText) feedback.findViewById(R.id.edtFeedback);
        feedback.findViewById(R.id.btnSendMail).performClick();
        assertEquals("Please enter your feedback.", String.valueOf(text.getError()));
        // Nothing was started here, so the later getNextStartedActivity sees only the second
        // click's intent.
        assertNull(shadowOf(feedback).getNextStartedActivity());

        text.setText("Great app");
        feedback.findViewById(R.id.btnSendMail).performClick();
        // The started intent is a chooser; the mail itself travels inside it as EXTRA_INTENT.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
