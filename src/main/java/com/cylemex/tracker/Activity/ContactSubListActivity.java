/*
 * Displays a flat list of contacts through ContactAdapter. The contacts come from the static field
 * ListOfContactsAdapter.selectedContacts rather than from the intent, so that field must be set
 * before this activity starts. The toolbar title is the intent's "state" string.
 */
package com.cylemex.tracker.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cylemex.tracker.R;
import com.cylemex.tracker.adapters.ContactAdapter;
import com.cylemex.tracker.adapters.ListOfContactsAdapter;
import com.cylemex.tracker.contact.Contact;

import java.util.ArrayList;

/**
 * The contacts of one place of the phone story, handed over in ListOfContactsAdapter.selectedContacts; the place's
 * name comes in the extra "state".
 */
public class ContactSubListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("state"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // When nothing was handed over, an empty list is used, so the adapter never gets null and
        // the no-data text shows instead.
        ArrayList<Contact> contacts = ListOfContactsAdapter.selectedContacts != null
                ? ListOfContactsAdapter.selectedContacts : new ArrayList<Contact>();
        findViewById(R.id.txtNoData).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = (RecyclerView) findViewById(R.id.contactList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ContactAdapter(this, contacts));
    }
}
