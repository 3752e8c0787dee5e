/*
 * Lists stored history entries from ContactsDatabase in a RecyclerView and lets the user wipe
 * them. onCreate loads every entry, collapses some duplicates in place, and binds the result to
 * NotificationsAdapter. An empty result shows the no-data layout instead and creates no adapter.
 * The options menu is offered only when entries exist. Its clear dialog empties the database, the
 * shared list and the adapter together.
 */
package com.cylemex.tracker.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylemex.tracker.Model.AppSettings;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.Utils.ListDividerDecoration;
import com.cylemex.tracker.adapters.NotificationsAdapter;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.database.ContactsDatabase;

import java.util.ArrayList;

public class HistorySearchActivity extends AppCompatActivity {

    private TextView noDataText;
    private RecyclerView historyList;
    private NotificationsAdapter historyAdapter;
    private ArrayList<AppSettings> history;
    private ContactsDatabase historyManager;
    private LinearLayout noDataLayout;
    /**
     * Kept so the clear action can hide its own menu item once the history is gone.
     */
    private Menu optionsMenu;
    private AdManager adManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);

        setupToolbar();

        historyList = (RecyclerView) findViewById(R.id.notificationsList);
        noDataLayout = (LinearLayout) findViewById(R.id.noDataLinear);
        noDataText = (TextView) findViewById(R.id.txtNoData);

        noDataText.setTypeface(PreferenceManager.fontRegular);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(linearLayoutManager);

        historyList.setItemAnimator(new DefaultItemAnimator());
        ListDividerDecoration dividerDecoration = new ListDividerDecoration(historyList.getContext(), LinearLayoutManager.VERTICAL);
        historyList.addItemDecoration(dividerDecoration);

        historyManager = ContactsDatabase.getInstance(this);
        history = historyManager.getAllNotifications();
        noDataText.setText("No search history found.");

        // When the list is empty, historyAdapter stays null. onCreateOptionsMenu then returns
        // false, so the clear dialog that calls the adapter cannot be opened.
        if (history.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);

            // Runs before the adapter is built, so the adapter is handed the already merged list
            // object.
            mergeDuplicateEntries(history);

            historyAdapter = new NotificationsAdapter(this, history);
            historyList.setAdapter(historyAdapter);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        adManager = AdManager.getInstance(this);
        adManager.showInterstitialRandomly(1);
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

    /**
     * Removes each entry with sort mode 0 and version 4 whose email matches, ignoring case, an
     * entry with sort mode 1, and marks that match as enabled. Example: [A(email "x", mode 1),
     * B(email "X", mode 0, version 4)] gives, at i=1, a match with A at j=0. A is enabled and B
     * removed, leaving [A(enabled)]. Entries whose own email is null are never removed.
     */
    private void mergeDuplicateEntries(ArrayList<AppSettings> history) {
        // Walking backwards means removing index i never shifts the entries still to be visited.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).getSortMode() == 0) {
                for (int j = 0; j < history.size(); j++) {
                    // Only the outer entry's email is null-checked; a null email on the inner
                    // entry makes equalsIgnoreCase return false.
                    if (history.get(i).getEmail() != null && history.get(i).getEmail().equalsIgnoreCase(history.get(j).getEmail())) {
                        if (history.get(j).getSortMode() == 1) {
                            if (history.get(i).getVersion() == 4) {
                                history.get(j).setEnabled(true);
                                history.remove(i);
                                // The break is required: after removal index i points at a
                                // different entry or past the end, so the inner loop must not keep
                                // reading it.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clear_history, menu);
        optionsMenu = menu;

        // Returning false keeps the menu from being shown, so there is no clear action when
        // nothing was loaded.
        return (history != null && history.size() != 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clearHistory) {
            showClearHistoryDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear History");
        builder.setMessage("Are you sure you want to clear history?");
        builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored rows first, then hides the menu item, shows the empty state,
                // and empties the in-memory list.
                historyManager.clearNotifications();
                if (null != optionsMenu) {
                    optionsMenu.findItem(R.id.clearHistory).setVisible(false);
                }
                noDataLayout.setVisibility(View.VISIBLE);
                // This is the same list instance the adapter was given, so clearing it and
                // notifying makes the list render empty.
                history.clear();
                historyAdapter.notifyDataSetChanged();
                Toast.makeText(HistorySearchActivity.this, "History cleared.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Skips showing the dialog while the activity is finishing, because showing a dialog on a
        // closing window can fail.
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
