/*
 * Shows this app's version name under a toolbar whose back arrow closes the screen with RESULT_OK.
 * The version comes from the package manager's entry for the app's own package and is prefixed
 * with "Version : ".
 */
package com.cylemex.tracker.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cylemex.tracker.CustomViews.CustomTextView;
import com.cylemex.tracker.R;

public class AboutUsActivity extends AppCompatActivity {

    CustomTextView versionText;
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setupToolbar();
        versionText = (CustomTextView) findViewById(R.id.txt_app_version);

        // The lookup is for this app's own package name, so the catch is only a guard. If it does
        // fire, the text view keeps whatever its layout sets.
        try{
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("Version : "+version);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About Us");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is returned even though nothing is chosen here, so a caller waiting on
                // a result sees a normal close.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
