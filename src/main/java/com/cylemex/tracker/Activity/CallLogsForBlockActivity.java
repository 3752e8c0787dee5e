/*
 * Lets the user pick entries to add to the block list, either from the call log or from the
 * contact list saved in preferences. The isFromCallLogs extra picks the source. onCreate reads it
 * before setupToolbar and the loading task, because both depend on it. initViews loads the current
 * block list and starts a CallLogLoadTask. That task builds candidate ContactDetail2 entries in
 * the background, leaving out numbers already in the list. On the UI thread it stores them in
 * callLogNumbers and hands them to a CallLogBlockAdapter. The search field filters that adapter.
 * The done button adds every selected candidate to the block list and saves the whole list back as
 * JSON.
 */
package com.cylemex.tracker.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Model.ContactDetail2;
import com.cylemex.tracker.Utils.PermissionChecker;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.adapters.CallLogBlockAdapter;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.calls.CallLogManager;
import com.cylemex.tracker.calls.ContentItem;
import com.cylemex.tracker.contact.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CallLogsForBlockActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private CallLogBlockAdapter adapter;
    private EditText searchEditText;
    private TextView selectedCountText;
    private FloatingActionButton doneButton;
    /**
     * Type tokens keep the generic list types that Gson needs to rebuild these lists from their
     * stored JSON strings.
     */
    Type blockListType = new TypeToken<List<ContactDetail2>>() {}.getType();
    Type contactListType = new TypeToken<List<Contact>>() {}.getType();
    private ArrayList<ContactDetail2> callLogNumbers, blockList;
    private PermissionChecker permissionHelper;
    private boolean fromCallLogs = true;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);
        permissionHelper = new PermissionChecker(this);

        try {
            // A missing key in extras that do exist gives false, which means contacts. With no
            // extras at all, getExtras returns null, the call throws, and the catch falls back to
            // the call log.
            fromCallLogs = getIntent().getExtras().getBoolean("isFromCallLogs");
        } catch (Exception e) {
            e.printStackTrace();
            fromCallLogs = true;
        }

        // setupToolbar runs after the flag is read, because the toolbar title depends on it.
        setupToolbar();
        initViews();
        adManager = AdManager.getInstance(this);
        adManager.showInterstitialRandomly(1);
    }

    private void initViews() {
        searchEditText = (EditText) findViewById(R.id.edtSearch);
        selectedCountText = (TextView) findViewById(R.id.txtSelectedCount);
        doneButton = (FloatingActionButton) findViewById(R.id.fabDone);
        recyclerView = (RecyclerView) findViewById(R.id.callLogsForBlockRecycler);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        try {
            // An empty stored string means no block list yet. Unreadable JSON also falls back to
            // an empty list, which the done button later saves over it.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockListType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }
        // The adapter stays null until this task finishes, so the search watcher below checks for
        // null first.
        new CallLogLoadTask(false).execute();

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selected is indexed in step with the unfiltered callLogNumbers, so entry i maps to
                // callLogNumbers.get(i) once the filter is cleared.
                adapter.filter("");
                for (int i = 0; i < adapter.selected.length; i++) {
                    if (adapter.selected[i]) {
                        System.out.println(">>> number is:::::" + callLogNumbers.get(i).getLastName());
                        blockList.add(callLogNumbers.get(i));
                    }
                }
                // The whole block list, with the selected candidates appended, replaces the stored
                // JSON.
                PreferenceManager.setBlockedContacts(new Gson().toJson(blockList));
                setResult(RESULT_OK);
                finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the first load finishes filters nothing, because no adapter
                // exists yet.
                if (adapter != null) {
                    adapter.filter(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        String toolbarTitle = "From Call Logs";
        if (!fromCallLogs) {
            toolbarTitle = "From Contacts";
        }
        getSupportActionBar().setTitle(toolbarTitle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    public class CallLogLoadTask extends AsyncTask<Void, ArrayList<ContentItem>, ArrayList<ContactDetail2>> {
        CallLogManager fetcher;
        boolean useAlternateQuery = false;

        public CallLogLoadTask(boolean useAlternateQuery) {
            this.useAlternateQuery = useAlternateQuery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetcher = new CallLogManager(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<ContactDetail2> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::running...");
            // This activity only ever builds the task with false, so the call log is always
            // queried with 814.
            int queryType = useAlternateQuery ? 671 : 814;
            ArrayList<ContactDetail2> numbersList = new ArrayList<>();
            if (!fromCallLogs) {
                try {
                    ArrayList<Contact> contacts;
                    // Stored JSON holding only null gives a null list from Gson, which the check
                    // below turns into an empty list.
                    if (!PreferenceManager.getContactListData().equals("")) {
                        contacts = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
                    } else {
                        contacts = new ArrayList<>();
                    }
                    System.out.println(">>>> loading started got contacts>>>>>>>");
                    if (contacts == null) {
                        contacts = new ArrayList<>();
                    }
                    for (int i = 0; i < contacts.size(); i++) {
                        // The label keeps only the digits of the unique key, for example "+1 (555)
                        // 010-2000" becomes "15550102000". The contact id, primary numbers,
                        // display name and photo string go into the first name, last name, email
                        // and key fields.
                        if (!isAlreadyBlocked(contacts.get(i).getUniqueKey())) {
                            ContactDetail2 candidate = new ContactDetail2();
                            candidate.setFirstName(contacts.get(i).getContactId());
                            candidate.setLabel(contacts.get(i).getUniqueKey().replaceAll("[^0-9]", ""));
                            candidate.setLastName(contacts.get(i).getPrimaryPhoneNumbers());
                            candidate.setEmail(contacts.get(i).getDisplayName());
                            candidate.setKey(contacts.get(i).getPhotoString());
                            numbersList.add(candidate);
                        }
                    }
                    return numbersList;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                ArrayList<ContentItem> callLog = fetcher.queryCallLogsByNumber(queryType, "");
                // The call log groups only calls that follow each other; each number is offered once.
                HashSet<String> offered = new HashSet<>();
                if (callLog != null && callLog.size() > 0) {
                    for (int i = 0; i < callLog.size(); i++) {
                        // The already-blocked check runs first, then the null check, then the
                        // digits-only de-duplication. For example "+1 555-0100" and "15550100"
                        // both reduce to "15550100", so the second one is skipped.
                        if (!isAlreadyBlocked(callLog.get(i).getDescription()) && callLog.get(i).getDescription() != null
                                && offered.add(callLog.get(i).getDescription().replaceAll("[^0-9]", ""))) {
                            ContactDetail2 candidate = new ContactDetail2();
                            candidate.setFirstName("");
                            candidate.setLabel(callLog.get(i).getDescription().replaceAll("[^0-9]", ""));
                            // For call log rows, the URL goes into the last name field, the name
                            // into email and the thumbnail into the key field.
                            candidate.setLastName(callLog.get(i).getUrl());
                            candidate.setEmail(callLog.get(i).getName());
                            candidate.setKey(callLog.get(i).getThumbnail());
                            numbersList.add(candidate);
                        }
                    }
                    return numbersList;
                }
            }
            // Null is returned for an empty or null call log, or after a contact parse error;
            // updateList ignores null, so the list stays empty.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactDetail2> result) {
            super.onPostExecute(result);
            updateList(result);
        }

        /**
         * The first result list is the same object the adapter gets, so the done button's indexes
         * into callLogNumbers match the adapter's rows. Later results are appended and the adapter
         * is refreshed.
         */
        protected void updateList(ArrayList<ContactDetail2> result) {
            if (result != null) {
                if (callLogNumbers == null) {
                    callLogNumbers = result;
                } else {
                    callLogNumbers.addAll(result);
                }
                if (adapter == null) {
                    adapter = new CallLogBlockAdapter(CallLogsForBlockActivity.this, callLogNumbers, selectedCountText, doneButton);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.refresh();
                }
            }
        }
    }

    /**
     * Case-insensitive linear scan over the stored labels, which hold the numbers; entries without a label never match.
     */
    private boolean isAlreadyBlocked(String number) {
        for (int i = 0; i < blockList.size(); i++) {
            // A null number never matches, because equalsIgnoreCase returns false for a null
            // argument.
            if (blockList.get(i).getLabel() != null && blockList.get(i).getLabel().equalsIgnoreCase(number)) {
                return true;
            }
        }
        return false;
    }
}
