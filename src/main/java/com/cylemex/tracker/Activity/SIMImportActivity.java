/*
 * Reads the SIM's name and number rows once in onCreate into simContacts, which ImportSimAdapter
 * displays. The done button sends the rows whose isSelected flag is set to importSelected, which
 * inserts them in one batch. It then clears the saved contact list, shows the count and returns
 * RESULT_OK so the caller can refresh. Both the read and the write run on the main thread, and a
 * failure in either is only logged.
 */
package com.cylemex.tracker.Activity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.cylemex.tracker.Model.ContactItem;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.adapters.ImportSimAdapter;

import java.util.ArrayList;

/**
 * Lists the SIM's contacts (content://icc/adn) with a check each; done adds the checked ones to the phone's contacts.
 */
public class SIMImportActivity extends AppCompatActivity {
    private static final Uri simUri = Uri.parse("content://icc/adn");
    private final ArrayList<ContactItem> simContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_import);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Import from SIM");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        readSimContacts();
        // The empty text is set only once, because simContacts is filled only by the read just
        // above.
        findViewById(R.id.txtNoData).setVisibility(simContacts.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = (RecyclerView) findViewById(R.id.simContactList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ImportSimAdapter(this, simContacts));
        findViewById(R.id.fabDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = importSelected();
                // The saved list is synced again from the phone, with the imported contacts, by the next contacts tab.
                PreferenceManager.setContactListData("");
                Toast.makeText(SIMImportActivity.this, count + " contacts imported.", Toast.LENGTH_SHORT).show();
                // RESULT_OK is set even when nothing was imported or the batch failed and the
                // count is 0.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Fills simContacts from the SIM provider; a null cursor leaves the list empty. If a row lacks
     * a name or number column, getColumnIndex gives -1 and getString throws. The catch then ends
     * the loop and keeps the rows read so far, and finally still closes the cursor.
     */
    private void readSimContacts() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(simUri, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ContactItem item = new ContactItem();
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                simContacts.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds each checked entry as a new raw contact with its name and mobile number; returns how many were added.
     */
    private int importSelected() {
        // Each selected item adds three operations: its raw contact, then its name row and its
        // phone row.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int count = 0;
        for (ContactItem item : simContacts) {
            if (!item.isSelected()) {
                continue;
            }
            // This is the position of the raw-contact insert within the batch. The two data rows
            // back-reference that position, so they receive the new raw contact's id. For the
            // second selected item, three operations already exist, so its raw contact is
            // operation 3 and both of its data rows point at 3.
            int rawContact = operations.size();
            // A null account type and name make a device-local contact that belongs to no sync
            // account.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContact)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, item.getName()).build());
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContact)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.getNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
            count++;
        }
        try {
            // With nothing selected, applyBatch is not called and the result is 0.
            if (!operations.isEmpty()) {
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed batch reports 0 imported, even if items were selected.
            return 0;
        }
        return count;
    }
}
