/*
 * Keeps an in-memory copy of the blocked entries for BlockListAdapter to display. The copy is
 * rebuilt from the JSON in PreferenceManager.getBlockedContacts when the screen opens and again
 * whenever an add screen returns RESULT_OK. Five buttons share one click handler that picks the
 * add screen and its extra. Every add screen is started with the same request code, so
 * onActivityResult reloads after any of them succeeds and ignores cancellations.
 */
package com.cylemex.tracker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Model.ContactDetail2;
import com.cylemex.tracker.Utils.ListDividerDecoration;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.adapters.BlockListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The block list: shows the stored blocked numbers and patterns (pref blocked_contacts), each with its unblock, and
 * adds entries by number, pattern, call log or contacts. The added screens return RESULT_OK, after which the list is
 * read again.
 */
public class ContactBlockedActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One request code covers all five add screens because they all end the same way, with the
     * list reread from preferences.
     */
    private static final int addRequestCode = 21;
    /**
     * Shared with the adapter, which holds this same list object. It is cleared and refilled in
     * place, never replaced, so the adapter always sees the current entries.
     */
    private final ArrayList<ContactDetail2> blockedContacts = new ArrayList<>();
    private BlockListAdapter adapter;
    private View noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_blocked);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Block list");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noDataText = findViewById(R.id.txtNoData);
        RecyclerView list = (RecyclerView) findViewById(R.id.blockList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new BlockListAdapter(this, blockedContacts);
        list.setAdapter(adapter);
        for (int id : new int[]{R.id.btnAddNumber, R.id.btnBeginsWith, R.id.btnContains, R.id.btnFromCallLogs, R.id.btnFromContacts}) {
            findViewById(id).setOnClickListener(this);
        }
        loadBlockedContacts();
    }

    /**
     * Rebuilds the list from the stored JSON. The list is cleared first, so if parsing throws or
     * yields null the screen shows the empty text rather than stale rows.
     */
    private void loadBlockedContacts() {
        blockedContacts.clear();
        try {
            List<ContactDetail2> stored = new Gson().fromJson(PreferenceManager.getBlockedContacts(),
                    new TypeToken<List<ContactDetail2>>() {
                    }.getType());
            if (stored != null) {
                blockedContacts.addAll(stored);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on both the success and the failure path, so the adapter never keeps rows for a
        // list that was just cleared.
        adapter.notifyDataSetChanged();
        noDataText.setVisibility(blockedContacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The number button has no case of its own: it, and any other id, falls to the default,
        // which opens the custom-number screen with type inputNumber. The call-log and contacts
        // buttons open the same screen, told apart by the isFromCallLogs flag.
        switch (view.getId()) {
            case R.id.btnBeginsWith:
                intent = new Intent(this, AddCustomNumberToBlockList.class).putExtra("type", "beginsWith");
                break;
            case R.id.btnContains:
                intent = new Intent(this, AddCustomNumberToBlockList.class).putExtra("type", "contains");
                break;
            case R.id.btnFromCallLogs:
                intent = new Intent(this, CallLogsForBlockActivity.class).putExtra("isFromCallLogs", true);
                break;
            case R.id.btnFromContacts:
                intent = new Intent(this, CallLogsForBlockActivity.class).putExtra("isFromCallLogs", false);
                break;
            default:
                intent = new Intent(this, AddCustomNumberToBlockList.class).putExtra("type", "inputNumber");
        }
        startActivityForResult(intent, addRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addRequestCode && resultCode == RESULT_OK) {
            loadBlockedContacts();
        }
    }
}
