/*
 * Adds one hand-typed number pattern to the block list that is kept as JSON in preferences. The
 * "type" extra can preset the "begins with" or "contains" radio. The done button appears only
 * while the field holds non-blank text. Pressing it turns the number into a pattern using %
 * wildcards and wraps it in a ContactDetail2. It then appends that entry to the list loaded at
 * start, writes the whole list back and finishes with RESULT_OK. The toolbar's back arrow finishes
 * with RESULT_CANCELED and saves nothing.
 */
package com.cylemex.tracker.Activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Model.ContactDetail2;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.ads.AdManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity {
    private EditText numberEditText;
    private RadioButton beginsWithRadio, containsRadio;
    private ArrayList<ContactDetail2> blockList;
    /**
     * Gson needs the full generic type to rebuild a List of ContactDetail2 rather than a list of
     * untyped maps, and a TypeToken subclass keeps that type.
     */
    Type blockListType = new TypeToken<List<ContactDetail2>>() {}.getType();
    private FloatingActionButton doneButton;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_number_to_block_list);
        setupToolbar();
        initViews();
        adManager = AdManager.getInstance(this);
        adManager.showInterstitialRandomly(3);
    }

    private void initViews() {
        numberEditText = (EditText) findViewById(R.id.edtNumber);
        beginsWithRadio = (RadioButton) findViewById(R.id.chkBeginsWith);
        containsRadio = (RadioButton) findViewById(R.id.chkContains);
        doneButton = (FloatingActionButton) findViewById(R.id.fabDone);
        // This default stays when the extras hold no type or can't be read, for example when there
        // are no extras; neither radio is then preset.
        String matchType = "inputNumber";

        try {
            matchType = getIntent().getExtras().getString("type", matchType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The match ignores case, so "BeginsWith" and "beginswith" both preset the same radio. Any
        // other value leaves both radios unchecked, which means an exact number.
        if (matchType.equalsIgnoreCase("beginsWith")) {
            beginsWithRadio.setChecked(true);
        } else if (matchType.equalsIgnoreCase("contains")) {
            //%number%
            containsRadio.setChecked(true);
        }

        try {
            // An empty stored string means nothing has been saved yet. Malformed JSON makes
            // fromJson throw, and the catch starts an empty list instead, so the next save
            // replaces the unreadable data.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockListType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }

        numberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps the button hidden for input made only of spaces, since the click
                // handler trims before it builds the pattern.
                if (s != null && s.toString().trim().length() != 0) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String blockedNumber = numberEditText.getText().toString().trim();

                // The pattern is built from the trimmed number, for example "123": "begins with"
                // stores "123%", "contains" stores "%123%", and neither radio checked stores plain
                // "123".
                if (beginsWithRadio.isChecked()) {
                    //number%
                    blockedNumber = blockedNumber + "%";
                } else if (containsRadio.isChecked()) {
                    //%number%
                    blockedNumber = "%" + blockedNumber + "%";
                }
                ContactDetail2 blockedEntry = new ContactDetail2();
                blockedEntry.setFirstName("");
                // The pattern is stored in the label field; the name and email fields are set to
                // empty strings.
                blockedEntry.setLabel(blockedNumber);
                blockedEntry.setLastName("");
                blockedEntry.setEmail("");
                // The favorite and blocked flags record which radio was checked. An exact-match
                // entry has both flags false.
                blockedEntry.setFavorite(beginsWithRadio.isChecked());
                blockedEntry.setBlocked(containsRadio.isChecked());
                // The list is not checked for the same pattern, so adding a pattern twice stores
                // it twice.
                blockList.add(blockedEntry);
                // The whole list is serialized again and replaces the stored string, so entries
                // loaded at start are kept next to the new one.
                PreferenceManager.setBlockedContacts(new Gson().toJson(blockList));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add to block list");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED lets the caller tell an abandoned add apart from the RESULT_OK
                // returned after saving.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
