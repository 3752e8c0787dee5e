/*
 * A settings hub that routes row taps to other screens. setupViews registers the activity itself
 * as the click listener for every row. onClick tells the rows apart by comparing the clicked view
 * against the stored fields and starts the matching screen.
 */
package com.cylemex.tracker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.cylemex.tracker.R;

public class MainSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Held as fields so onClick can identify the clicked row by reference.
     */
    private RelativeLayout generalSettingsLayout, callerIdLayout, blockLayout, aboutLayout, signOutLayout, deleteAccountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);

        setupToolbar();
        setupViews();
    }

    private void setupViews() {
        generalSettingsLayout = (RelativeLayout) findViewById(R.id.generalLayout);
        callerIdLayout = (RelativeLayout) findViewById(R.id.callerIdLayout);
        blockLayout = (RelativeLayout) findViewById(R.id.blockLayout);
        aboutLayout = (RelativeLayout) findViewById(R.id.aboutLayout);
        signOutLayout = (RelativeLayout) findViewById(R.id.signOutLayout);
        deleteAccountLayout = (RelativeLayout) findViewById(R.id.deleteAccountLayout);

        // One shared listener is used instead of one per row, so every new row also needs its own
        // branch in onClick.
        generalSettingsLayout.setOnClickListener(this);
        callerIdLayout.setOnClickListener(this);
        blockLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        signOutLayout.setOnClickListener(this);
        deleteAccountLayout.setOnClickListener(this);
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
                // The back arrow returns RESULT_OK to the caller and closes this screen.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Reference equality works because each field holds the single View instance that
        // findViewById returned for that row.
        if (view == generalSettingsLayout) {
            startActivity(new Intent(this, GeneralSettingsActivity.class));
        } else if (view == callerIdLayout) {
            startActivity(new Intent(this, CallerIdSettings.class));
        } else if (view == blockLayout) {
            startActivity(new Intent(this, ContactBlockedActivity.class));
        } else if (view == aboutLayout) {
            startActivity(new Intent(this, AboutUsActivity.class));
        }
    }
}
