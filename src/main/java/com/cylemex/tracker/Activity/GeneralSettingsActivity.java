/*
 * Shows general settings and writes each change straight into PreferenceManager's static
 * accessors. setupViews seeds both switches from stored values before attaching their listeners,
 * and each toggle after that stores the new value. One row opens a dialog that picks what a tap on
 * a call-history entry does. That choice updates both the stored preference and the row's label,
 * so the two stay in step.
 */
package com.cylemex.tracker.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;

public class GeneralSettingsActivity extends AppCompatActivity {

    /**
     * Kept in a field because the option listeners are created before the dialog exists. They
     * reach it only after builder.create() has assigned it.
     */
    private AlertDialog tapDialog;
    private TextView callHistoryText;
    private SwitchCompat searchNameSwitch, copiedNumbersSwitch;
    private RelativeLayout callHistoryTapLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);

        setupToolbar();
        setupViews();
    }

    private void setupViews() {
        callHistoryTapLayout = (RelativeLayout) findViewById(R.id.tapOnCallHistoryLayout);
        callHistoryText = (TextView) findViewById(R.id.txtAnswerTabCallHistory);
        searchNameSwitch = (SwitchCompat) findViewById(R.id.switchSearchCallHistoryName);
        copiedNumbersSwitch = (SwitchCompat) findViewById(R.id.switchCopiedNumbers);

        // Both switches are set before any listener is attached, so restoring the stored state
        // fires no callback and writes nothing back.
        searchNameSwitch.setChecked(PreferenceManager.isSearchCallHistoryNumbers());
        copiedNumbersSwitch.setChecked(PreferenceManager.isSearchCopiedHistoryNumbers());

        searchNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceManager.setSearchCallHistoryNumbers(b);
            }
        });

        copiedNumbersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceManager.setSearchCopiedHistoryNumbers(b);
            }
        });

        callHistoryTapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTapOnCallHistoryDialog();
            }
        });

        // The stored flag maps true to "View Profile" and false to "Call". These are the same
        // strings the dialog's options write, so the label matches the saved choice.
        if (PreferenceManager.isOpenProfileOnCallHistoryTap()) {
            callHistoryText.setText("View Profile");
        } else {
            callHistoryText.setText("Call");
        }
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
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void showTapOnCallHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tap on call history");
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog supplies the container once setView is
        // applied.
        View rootView = inflater.inflate(R.layout.tap_on_call_history_layout, null);
        builder.setView(rootView);

        TextView callTextView = rootView.findViewById(R.id.txtCall);
        TextView viewProfileTextView = rootView.findViewById(R.id.txtViewProfile);

        callTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callHistoryText.setText("Call");
                PreferenceManager.setOpenProfileOnCallHistoryTap(false);
                // tapDialog is always assigned before show(), so it is non-null by the time either
                // option can be tapped.
                tapDialog.dismiss();
            }
        });

        viewProfileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callHistoryText.setText("View Profile");
                PreferenceManager.setOpenProfileOnCallHistoryTap(true);
                tapDialog.dismiss();
            }
        });

        tapDialog = builder.create();
        tapDialog.show();
    }
}
