/*
 * Builds its rows in a background task. The contact list saved as JSON in PreferenceManager is
 * parsed, each contact's state is looked up with SimDataLoader, and the contacts are bucketed by
 * that state. The buckets become LocationData rows, sorted by size with the largest first.
 * onPostExecute then copies them into the list shared with ListOfContactsAdapter.
 */
package com.cylemex.tracker.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cylemex.tracker.CallerDialog.SimDataLoader;
import com.cylemex.tracker.Model.LocationData;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.adapters.ListOfContactsAdapter;
import com.cylemex.tracker.contact.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * The phone story: the saved contacts grouped by the place of their number in the numbering plan, one row per place
 * with its count; a place opens its contacts.
 */
public class StoryofPhoneActivity extends AppCompatActivity {
    /**
     * Shared with the adapter. It is changed only on the main thread in onPostExecute, cleared and
     * refilled in place.
     */
    private final ArrayList<LocationData> places = new ArrayList<>();
    private ListOfContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Phone story");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.contactList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ListOfContactsAdapter(this, places);
        list.setAdapter(adapter);
        new GroupTask().execute();
    }

    private class GroupTask extends AsyncTask<Void, Void, ArrayList<LocationData>> {
        @Override
        protected ArrayList<LocationData> doInBackground(Void... voids) {
            // A missing or unreadable saved list is logged and treated as no contacts, giving an
            // empty screen with the no-data text.
            List<Contact> contacts = null;
            try {
                contacts = new Gson().fromJson(PreferenceManager.getContactListData(), new TypeToken<List<Contact>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // TreeMap keeps the places in alphabetical key order, and the stable sort below keeps
            // that order among places with equal counts.
            TreeMap<String, ArrayList<Contact>> byPlace = new TreeMap<>();
            SimDataLoader loader = new SimDataLoader(StoryofPhoneActivity.this);
            for (final Contact contact : contacts == null ? new ArrayList<Contact>() : contacts) {
                // A one-element array lets the anonymous callback write the state. The value is
                // read right after loadSimData returns, so only a state delivered before then
                // counts. If none is delivered, or it is empty, the contact is filed under
                // Unknown.
                final String[] place = {""};
                // Only onState is used; the loader is given the contact's unique key and account
                // type.
                loader.loadSimData(contact.getUniqueKey(), contact.accountType, new SimDataLoader.SimDataCallback() {
                    public void onName(String callerName) {
                    }

                    public void onLocation(String callerLocation) {
                    }

                    public void onCity(String callerCity) {
                    }

                    public void onState(String callerState) {
                        place[0] = callerState;
                    }

                    public void onFinished() {
                    }
                });
                String key = place[0].isEmpty() ? "Unknown" : place[0];
                if (!byPlace.containsKey(key)) {
                    byPlace.put(key, new ArrayList<Contact>());
                }
                byPlace.get(key).add(contact);
            }
            ArrayList<LocationData> result = new ArrayList<>();
            for (String key : byPlace.keySet()) {
                LocationData location = new LocationData();
                location.setState(key);
                location.setContactDatas(byPlace.get(key));
                location.setCount(byPlace.get(key).size());
                result.add(location);
            }
            // Sorts by count, descending. Comparing a place with 5 contacts against one with 2
            // gives 2 - 5 = -3, so the larger place comes first. The counts are list sizes, so the
            // subtraction cannot overflow.
            Collections.sort(result, new Comparator<LocationData>() {
                @Override
                public int compare(LocationData a, LocationData b) {
                    return b.getCount() - a.getCount();
                }
            });
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<LocationData> result) {
            places.clear();
            places.addAll(result);
            adapter.notifyDataSetChanged();
            findViewById(R.id.txtNoData).setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
