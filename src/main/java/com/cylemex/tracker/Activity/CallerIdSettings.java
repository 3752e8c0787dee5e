/*
 * Shows three switches, each mirroring one boolean preference in PreferenceManager: the stored
 * value is read once in onCreate and every toggle writes the new value straight back, so there is
 * no save step and leaving the screen keeps whatever was set. The toolbar's up arrow only finishes
 * the activity.
 */
package com.cylemex.tracker.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;

/**
 * The caller-ID card's settings: show unknown callers, show phonebook contacts, notify blocked calls.
 */
public class CallerIdSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_id_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Caller ID");
        // Up navigation just closes this screen; it does not start a parent activity, so the
        // caller's screen shows again as it was.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each switch gets its stored value before its listener is attached; in the reverse order,
        // setChecked would fire the listener on the initial value and write it back to
        // preferences.
        SwitchCompat unknownCaller = (SwitchCompat) findViewById(R.id.switchUnknownCaller);
        unknownCaller.setChecked(PreferenceManager.isShowUnknownCaller());
        unknownCaller.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.setShowUnknownCaller(isChecked);
            }
        });
        SwitchCompat phonebookContacts = (SwitchCompat) findViewById(R.id.switchPhonebookContacts);
        phonebookContacts.setChecked(PreferenceManager.isShowPhonebookContacts());
        phonebookContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.setShowPhonebookContacts(isChecked);
            }
        });
        SwitchCompat blockedNotifications = (SwitchCompat) findViewById(R.id.switchBlockedNotifications);
        blockedNotifications.setChecked(PreferenceManager.isSendBlockedCallNotifications());
        blockedNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.setSendBlockedCallNotifications(isChecked);
            }
        });
    }
}
