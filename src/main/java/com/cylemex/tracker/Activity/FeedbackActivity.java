/*
 * Takes feedback text from the user and hands it to a mail app as a send intent. onCreate inflates
 * the layout, then sets up the toolbar and the views. The send button's listener checks the input
 * before calling sendFeedback. sendFeedback first targets the Gmail package and otherwise falls
 * back to a chooser over every app that accepts the intent.
 */
package com.cylemex.tracker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylemex.tracker.R;

public class FeedbackActivity extends AppCompatActivity {

    private Button sendButton;
    private EditText feedbackInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setupToolbar();
        setupViews();
    }

    private void setupViews() {
        feedbackInput = (EditText) findViewById(R.id.edtFeedback);
        sendButton = (Button) findViewById(R.id.btnSendMail);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a zero-length field is refused; it gets focus and an inline error instead
                // of being sent. Text made only of spaces still has a nonzero length, so it is
                // sent.
                if (feedbackInput.getText().toString().length() != 0) {
                    sendFeedback(feedbackInput.getText().toString());
                } else {
                    feedbackInput.requestFocus();
                    feedbackInput.setError("Please enter your feedback.");
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow reports RESULT_OK to the caller and closes the screen
                // without sending anything.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void sendFeedback(String content) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
            i.putExtra(Intent.EXTRA_TEXT, content);
            // The message/rfc822 type narrows matching activities to apps that declare they handle
            // mail messages.
            i.setType("message/rfc822");
            i.setPackage("com.google.android.gm");

            // With the package set, the query lists only Gmail's matching activities, so an empty
            // list means that app cannot take the intent here.
            if (getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                startActivity(i);
            } else {
                // Gmail is missing, so let any mail app handle the intent
                i.setPackage(null);
                startActivity(Intent.createChooser(i, "choose one"));
            }
        } catch (Exception e) {

        }
    }
}
