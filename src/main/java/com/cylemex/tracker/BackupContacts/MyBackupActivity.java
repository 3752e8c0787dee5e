/*
 * Lists the stored contact backup records from ContactsDatabase, in reverse of the database order,
 * and lets the user select and delete them. onCreate loads the records; the list, the menu and
 * selectionListener are state shared by the handlers. The adapter reports checkbox changes through
 * the statically registered selectionListener, which shows the delete item while any record is
 * selected. Deleting removes each selected record from the database and its file from
 * getExternalFilesDir(null), then reloads the list.
 */
package com.cylemex.tracker.BackupContacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylemex.tracker.BackupContacts.adapter.BackupListAdapter;
import com.cylemex.tracker.Model.ContactRecord;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.ListDividerDecoration;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.database.ContactsDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyBackupActivity extends AppCompatActivity {
    private Toolbar toolbar;
    ContactsDatabase backupStore;
    BackupListAdapter backupAdapter;
    Menu menu;
    /**
     * Each record's isSelected flag is its selection, getEmail() is the database key used when
     * deleting it, and getName() is its backup file name.
     */
    ArrayList<ContactRecord> backupFiles;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backup);
        setupToolbar();
        RecyclerView backlist = (RecyclerView) findViewById(R.id.backupList);
        emptyLayout = (LinearLayout) findViewById(R.id.noDataLinear);
        emptyText = (TextView) findViewById(R.id.txtNoData);
        emptyText.setText("You don't have any backup of your contacts. Take backup now and secure your contacts.");
        emptyText.setTypeface(PreferenceManager.fontLight);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backlist.setLayoutManager(layoutManager);
        backlist.setItemAnimator(new DefaultItemAnimator());
        backlist.addItemDecoration(new ListDividerDecoration(backlist.getContext(), LinearLayoutManager.VERTICAL));
        backupStore = ContactsDatabase.getInstance(MyBackupActivity.this);
        backupFiles = backupStore.getBackupContacts();
        // Reversed so the list runs opposite to the database order; the delete handler reverses
        // the reloaded list the same way.
        Collections.reverse(backupFiles);
        // With no records the list is hidden, the empty message is shown, and backupAdapter stays
        // null.
        if (backupFiles != null && backupFiles.size() > 0) {
            backupAdapter = new BackupListAdapter(MyBackupActivity.this, backupFiles);
            backlist.setAdapter(backupAdapter);
            emptyLayout.setVisibility(View.GONE);
        } else {
            backlist.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Registered through a static setter on the adapter class, so checkbox changes call back
        // here.
        BackupListAdapter.setCheckListener(selectionListener);

        adManager = AdManager.getInstance(this);
        adManager.showInterstitialRandomly(1);
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // Up navigation returns RESULT_OK to the caller and closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                MyBackupActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_backup, menu);
        this.menu = menu;
        MenuItem deleteItem = menu.findItem(R.id.menu_delete);
        // Delete starts hidden until selectionListener sees a selected record.
        deleteItem.setVisible(false);
        // Returning false when there are no backups keeps the menu from being shown; the menu
        // field is set before this check either way.
        if (backupFiles.size() > 0)
            return super.onCreateOptionsMenu(menu);
        else {

            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Each selected record is removed from the database by its getEmail() value, and
                // its file, named by getName(), is removed from the external files directory. A
                // failed file delete is only logged and does not stop the loop.
                for (int m = 0; m < backupFiles.size(); m++) {
                    if (backupFiles.get(m).isSelected()) {
                        backupStore.deleteBackupContact(backupFiles.get(m).getEmail());
                        try {
                            File file = new File(getExternalFilesDir(null), backupFiles.get(m).getName());
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reloads from the database so the list holds only what is still stored, newest first as when loaded.
                backupFiles.clear();
                backupFiles.addAll(backupStore.getBackupContacts());
                Collections.reverse(backupFiles);
                Log.d("_Data size::", "Size is::" + backupFiles.size());
                backupAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_mark:
                // A title containing "un" clears every selection; otherwise every record is
                // selected. The title then flips, and selectionListener recomputes the delete
                // item.
                MenuItem markItem = menu.findItem(R.id.menu_mark);
                for (int m = 0; m < backupFiles.size(); m++) {
                    if (markItem.getTitle().toString().toLowerCase().contains("un"))
                        backupFiles.get(m).setSelected(false);
                    else
                        backupFiles.get(m).setSelected(true);
                }
                if (markItem.getTitle().toString().toLowerCase().contains("un"))
                    markItem.setTitle("Mark All");
                else
                    markItem.setTitle("Unmark All");
                backupAdapter.notifyDataSetChanged();
                selectionListener.onCheckedChanged();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delete is visible when at least one record is selected. The title reads "Unmark All" only
     * when all records are selected, which includes an empty list, since isAllSelected then stays
     * true.
     */
    BackupListAdapter.CheckChangeListener selectionListener = new BackupListAdapter.CheckChangeListener() {

        @Override
        public void onCheckedChanged() {
            // There is nothing to update before onCreateOptionsMenu has stored the menu.
            if (menu == null)
                return;
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            MenuItem markItem = menu.findItem(R.id.menu_mark);
            Log.d("_Mark item::", "listener is called");
            boolean isAnySelected = false, isAllSelected = true;
            for (int i = 0; i < backupFiles.size(); i++) {
                if (backupFiles.get(i).isSelected()) {
                    Log.d("_Mark item::", "one checked item found");
                    isAnySelected = true;
                } else {
                    isAllSelected = false;
                }
            }
            if (isAnySelected)
                deleteItem.setVisible(true);
            else deleteItem.setVisible(false);

            if (isAllSelected)
                markItem.setTitle("Unmark All");
            else markItem.setTitle("Mark All");
        }
    };
}
