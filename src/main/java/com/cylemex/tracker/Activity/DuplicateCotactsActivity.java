/*
 * Finds contacts that share a name or a phone number in contact lists cached as JSON in
 * preferences, shows the groups that share a number in a list, and merges chosen groups in the
 * device contacts provider. LoadContactsTask parses the cached lists into allContacts in the
 * background. showDuplicates then builds name groups, and from them phone groups, in the static
 * duplicateGroups map, and the UI thread fills the adapter. mergeContacts reads groups from that
 * map, deletes each group's ticked raw contacts and inserts one combined contact per group. It
 * then drops merged members other than each group's first contact from the cached lists, saves
 * them and reloads, so the whole scan runs again.
 */
package com.cylemex.tracker.Activity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.Model.ContactSummary;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.AdPlacementHelper;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.adapters.DuplicateContactAdapter;
import com.cylemex.tracker.contact.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Screen state is split between per-instance contact lists rebuilt on each load and the static
 * duplicateGroups map, which outlives this instance and is replaced one key at a time.
 */
public class DuplicateCotactsActivity extends AppCompatActivity {

    /**
     * Keys of duplicateGroups: index 0 holds groups of equal names and index 1 groups that share a
     * number. The on-screen list and its count come from index 1 only, while mergeAll reads all
     * three keys.
     */
    final String[] tabTitles = new String[]{"Duplicate Contacts", "Duplicate Phones", "Similar Names"};
    /**
     * Reset and counted up by removeDuplicateRawContacts: deletedCount rises by one per delete
     * queued, and mergedGroupCount by one per group inserted.
     */
    int deletedCount = 0;
    int mergedGroupCount = 0;
    /**
     * Static, so groups built by one instance are seen by later ones. It is created on first use
     * in showDuplicates and overwritten per key on each scan.
     */
    public static HashMap<String, ArrayList<ContactSummary>> duplicateGroups;
    /**
     * Contacts with ids from the three cached lists, in the order numbered, other, then not-found.
     * Group building refers to members by their index in this list.
     */
    public ArrayList<Contact> allContacts;
    /**
     * Parsed from the three preference strings. After loadContacts none of them is null and each
     * holds only entries with a contact id. removeMergedContact edits them and saveAndReload
     * writes them back.
     */
    private ArrayList<Contact> numberContacts;
    private ArrayList<Contact> otherContacts;
    private ArrayList<Contact> tempContacts;
    private TextView countText;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Context context;
    private TextView noDataText;
    private ProgressBar progressBar;
    private LinearLayout noDataLayout;
    /**
     * Copy of the phone groups plus optional ad placeholders. This same list instance is handed to
     * the adapter.
     */
    private ArrayList<ContactSummary> groupItems;
    private DuplicateContactAdapter adapter;
    private String sourceTag = "DuplicateContacts";
    /**
     * Set to the size of allContacts at the end of prepareAllContacts.
     */
    private int totalCount = 0;
    private CoordinatorLayout coordinatorLayout;
    private AdManager adManager;
    private AdPlacementHelper adPlacementHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicatecontacts);
        context = this;
        adManager=AdManager.getInstance(DuplicateCotactsActivity.this);
        adManager.loadAdRandomly(3);
        adPlacementHelper = new AdPlacementHelper(context);
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Up navigation always returns RESULT_OK, whether or not anything was merged.
                DuplicateCotactsActivity.this.setResult(RESULT_OK);
                DuplicateCotactsActivity.this.finish();
            }
        });
    }

    private void initViews() {
        this.noDataLayout = (LinearLayout) findViewById(R.id.noDataLinear);
        this.noDataText = (TextView) findViewById(R.id.txtNoData);
        noDataText.setText("Your contact list is up to date, no duplicate contacts found.");

        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        this.countText = (TextView) findViewById(R.id.txt_duplicatecontact_count);
        this.progressBar = (ProgressBar) findViewById(R.id.progUpdating);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview_duplicatecontact);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.groupItems = new ArrayList<>();
        // Only the numbered-contacts string gates loading. When it is empty no scan runs and the
        // list is never filled, even if the other two cached strings hold data.
        if (!PreferenceManager.getContactListData().equals("")) {
            new LoadContactsTask().execute();
        } else {
            System.out.println("THREADING.....NO DATA AVAILABLE");
        }
    }

    private void loadContacts() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Contact>>() {
        }.getType();
        // Each of the three lists falls back to an empty list when its string is empty, fails to
        // parse, or parses to null, so later code never meets a null list.
        if (!PreferenceManager.getContactListData().equals("")) {
            try {
                this.numberContacts = gson.fromJson(PreferenceManager.getContactListData(), type);
                if (this.numberContacts == null) {
                    this.numberContacts = new ArrayList<>();
                }
            } catch (Exception e) {
                this.numberContacts = new ArrayList<>();
            }
        } else {
            this.numberContacts = new ArrayList<>();
        }
        if (!PreferenceManager.getOtherContactData().equals("")) {
            try {
                this.otherContacts = gson.fromJson(PreferenceManager.getOtherContactData(), type);
                if (this.otherContacts == null) {
                    this.otherContacts = new ArrayList<>();
                }
            } catch (Exception e) {
                this.otherContacts = new ArrayList<>();
            }
        } else {
            this.otherContacts = new ArrayList<>();
        }
        if (!PreferenceManager.getNotFoundContactListData().equals("")) {
            try {
                this.tempContacts = gson.fromJson(PreferenceManager.getNotFoundContactListData(), type);
                if (this.tempContacts == null) {
                    this.tempContacts = new ArrayList<>();
                }
            } catch (Exception e) {
                this.tempContacts = new ArrayList<>();
            }
        } else {
            this.tempContacts = new ArrayList<>();
        }
        System.out.println(">>>> contact list 1111:::" + this.numberContacts.size());
        System.out.println(">>>> contact list 2222:::" + this.otherContacts.size());
        System.out.println(">>>> contact list 3333:::" + this.tempContacts.size());
        // Entries without a contact id are dropped here, so the getContactId().equals calls
        // elsewhere in this class run on non-null ids.
        removeContactsWithoutId(this.numberContacts);
        removeContactsWithoutId(this.otherContacts);
        removeContactsWithoutId(this.tempContacts);
        System.out.println(">>>> contact list 1111:::" + this.numberContacts.size());
        System.out.println(">>>> contact list 2222:::" + this.otherContacts.size());
        System.out.println(">>>> contact list 3333:::" + this.tempContacts.size());
    }

    public void removeContactsWithoutId(ArrayList<Contact> contactDatas) {
        // Walks backwards so that removing index a does not shift the entries still to be checked.
        // A forward walk would skip the entry after each removal.
        for (int a = contactDatas.size() - 1; a >= 0; a--) {
            if (contactDatas.get(a).getContactId() == null) {
                contactDatas.remove(a);
            }
        }
    }

    private void prepareAllContacts() {
        loadContacts();
        this.allContacts = new ArrayList<>();
        this.allContacts.addAll(this.numberContacts);
        if (this.otherContacts != null) {
            this.allContacts.addAll(this.otherContacts);
        }
        // Not-found contacts are added only when their id is absent from the numbered and other
        // lists. tempData is appended after the loop, so hasContactId never sees it, and two
        // not-found entries with one id both get in.
        ArrayList<Contact> tempData = new ArrayList<>();
        for (int i = 0; i < this.tempContacts.size(); i++) {
            if (!hasContactId(this.tempContacts.get(i).getContactId())) {
                tempData.add(this.tempContacts.get(i));
                System.out.println("NotFound ::: " + this.tempContacts.get(i).getDisplayName() + " " + this.tempContacts.get(i).getUniqueKey());
            }
        }
        if (tempData.size() > 0) {
            this.allContacts.addAll(tempData);
        }
        this.totalCount = this.allContacts.size();
    }

    /**
     * Linear scan by exact id over allContacts as it stands at the time of the call.
     */
    private boolean hasContactId(String contactId) {
        for (int i = 0; i < this.allContacts.size(); i++) {
            if (this.allContacts.get(i).getContactId().equals(contactId)) {
                return true;
            }
        }
        return false;
    }

    private void showDuplicates() {
        new AsyncTask<Void, Void, Void>() {
            // Runs on the calling thread before the scan, so the map exists when the background
            // methods write into it.
            protected void onPreExecute() {
                super.onPreExecute();
                if (DuplicateCotactsActivity.duplicateGroups == null) {
                    DuplicateCotactsActivity.duplicateGroups = new HashMap<>();
                }
            }

            protected Void doInBackground(Void... voids) {
                // Order matters: findDuplicateNumbers reads the name groups that
                // findDuplicateContacts has just stored under tabTitles[0].
                DuplicateCotactsActivity.this.findDuplicateContacts();
                DuplicateCotactsActivity.this.findDuplicateNumbers();
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // An empty phone-group list clears the count and shows the no-data layout, even
                // when name groups were found.
                if (duplicateGroups.get(tabTitles[1]).size() > 0) {
                    countText.setText(" (" + duplicateGroups.get(tabTitles[1]).size() + ")");
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    countText.setText("");
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                System.out.println(">>>> all duplicate data:::::" + duplicateGroups.get(tabTitles[1]).size() + "::" + duplicateGroups.get(tabTitles[0]).size());
                DuplicateCotactsActivity.this.groupItems.clear();
                DuplicateCotactsActivity.this.groupItems.addAll(DuplicateCotactsActivity.duplicateGroups.get(DuplicateCotactsActivity.this.tabTitles[1]));

                // Insert ad placeholder items at position 3 and, for longer lists, at the end
                if (adPlacementHelper.isAdEnabled() && DuplicateCotactsActivity.this.groupItems.size() > 3) {

                    ContactSummary contactSummary2 = new ContactSummary();
                    contactSummary2.setLoaded(true);
                    DuplicateCotactsActivity.this.groupItems.add(3, contactSummary2);

                    // This check runs after the first placeholder is inserted. Nine groups become
                    // 10 items, so a second placeholder is appended for 11 in all, and both
                    // positions hold the same object.
                    if (DuplicateCotactsActivity.this.groupItems.size() >= 10) {
                        DuplicateCotactsActivity.this.groupItems.add(contactSummary2);
                    }
                }
                DuplicateCotactsActivity.this.adapter = new DuplicateContactAdapter(DuplicateCotactsActivity.this.context, DuplicateCotactsActivity.this.coordinatorLayout, DuplicateCotactsActivity.this.groupItems);
                DuplicateCotactsActivity.this.recyclerView.setAdapter(DuplicateCotactsActivity.this.adapter);
            }
        }.execute();
    }

    /**
     * Pairs every index i with each later j and groups them when their names match, ignoring case.
     * With names A, a, A at indices 0 to 2: pair (0,1) creates group [0,1] with count 2. Pair
     * (0,2) finds that group by name and appends 2, for count 3. Pair (1,2) finds 2 already in it
     * and adds nothing.
     */
    private void findDuplicateContacts() {
        Log.d("DUPLICATE CONTACT::", "STARTING OF DUPLICATE CONTACTS");
        ArrayList<ContactSummary> duplicatedata = new ArrayList<>();
        int i = 0;
        while (i < this.allContacts.size()) {
            int next = i + 1;
            for (int j = next; j < this.allContacts.size(); j++) {
                // Only i's name is checked for null. equalsIgnoreCase returns false for a null
                // argument, so a null name at j never matches.
                if (this.allContacts.get(i).getDisplayName() != null && this.allContacts.get(i).getDisplayName().equalsIgnoreCase(this.allContacts.get(j).getDisplayName())) {
                    // A group is found by its id, which addToGroup sets to the display name of the
                    // group's first member.
                    int index = indexOfGroupByName(duplicatedata, this.allContacts.get(j).getDisplayName());
                    if (index != -1) {
                        if (!listContainsId(duplicatedata.get(index).getContactDatas(), this.allContacts.get(j).getContactId())) {
                            addToGroup(duplicatedata, index, i, j);
                        }
                    } else {
                        addToGroup(duplicatedata, index, i, j);
                    }
                }
            }
            i = next;
        }
        sortGroups(duplicatedata);
        duplicateGroups.put(this.tabTitles[0], duplicatedata);
    }

    /**
     * True when the id appears in any group's member list. The cost grows with the total number of
     * members across all groups.
     */
    private boolean isInGroup(ArrayList<ContactSummary> groups, String contactId) {
        for (ContactSummary group : groups) {
            if (listContainsId(group.getContactDatas(), contactId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive id match. Ids here are non-null because loading drops entries without
     * one.
     */
    private boolean listContainsId(ArrayList<Contact> allcontacts, String contactId) {
        for (int i = 0; i < allcontacts.size(); i++) {
            if (allcontacts.get(i).getContactId().equals(contactId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds groups of contacts that share a number. Only contacts with a unique key, whose name
     * matches no name group and who are not yet in a phone group, can start one. Each later
     * contact with a shared number joins the group of that starter.
     */
    private void findDuplicateNumbers() {
        Log.d("DUPLICATE NAMES::", "STARTING OF DUPLICATE NUMBERS");
        // Name groups from the earlier pass. A contact whose display name equals one of their ids,
        // ignoring case, cannot start a phone group.
        ArrayList<ContactSummary> duplicatedata = duplicateGroups.get(this.tabTitles[0]);
        ArrayList<ContactSummary> duplicatesmain = new ArrayList<>();
        ArrayList<String> dismissedContacts = PreferenceManager.getDismissedContacts();
        int i = 0;
        while (i < this.allContacts.size()) {
            // A contact already placed in a group starts none.
            if (this.allContacts.get(i).getUniqueKey() != null && indexOfGroupByName(duplicatedata, this.allContacts.get(i).getDisplayName()) == -1
                    && !isInGroup(duplicatesmain, this.allContacts.get(i).getContactId())) {
                int next = i + 1;
                for (int j = next; j < this.allContacts.size(); j++) {
                    // i never equals j here because j starts at i + 1. A contact whose unique
                    // key was dismissed never starts a pair, but it can still be added as the
                    // second contact of another contact's pair.
                    if (!(i == j || !haveSameNumber(i, j) || dismissedContacts.contains(this.allContacts.get(i).getUniqueKey()))) {
                        // indexOfGroupByFirstContact looks for the group this i has already
                        // started. The first match creates it with i first, and later matches
                        // append only j.
                        addToGroup(duplicatesmain, indexOfGroupByFirstContact(duplicatesmain, this.allContacts.get(i).getContactId()), i, j);
                    }
                }
                // Same effect as the i++ in the other branch: each index is tried once as a
                // starter.
                i = next;
            } else {
                i++;
            }
        }
        sortGroups(duplicatesmain);
        duplicateGroups.put(this.tabTitles[1], duplicatesmain);
    }

    /**
     * Matches on lastContact, which addToGroup sets to the contact id of the group's first member,
     * i.
     */
    private int indexOfGroupByFirstContact(ArrayList<ContactSummary> duplicatesmain, String contactId) {
        for (int i = 0; i < duplicatesmain.size(); i++) {
            if (duplicatesmain.get(i).getLastContact().equals(contactId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Two contacts match when their unique keys are equal, or when any number of j under any type
     * equals, as an exact string, any number of i under any type. Types need not agree, so i {2:
     * [X]} and j {1: [X]} match.
     */
    private boolean haveSameNumber(int i, int j) {
        // The caller has checked that i's unique key is not null. A null key on j only makes
        // equals return false.
        if (this.allContacts.get(i).getUniqueKey().equals(this.allContacts.get(j).getUniqueKey())) {
            return true;
        }
        if (this.allContacts.get(i).getPhoneTypes() != null && this.allContacts.get(j).getPhoneTypes() != null) {
            for (Integer mainPhoneType : this.allContacts.get(i).getPhoneTypes().keySet()) {
                for (Integer subPhoneType : this.allContacts.get(j).getPhoneTypes().keySet()) {
                    ArrayList<String> mainNumbers = this.allContacts.get(i).getPhoneTypes().get(mainPhoneType);
                    if (mainNumbers != null && mainNumbers.size() > 0) {
                        ArrayList<String> subNumbers = this.allContacts.get(j).getPhoneTypes().get(subPhoneType);
                        for (int k = 0; k < subNumbers.size(); k++) {
                            if (mainNumbers.contains(subNumbers.get(k))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares ignoring case, so a lookup matches the same names that findDuplicateContacts
     * grouped together.
     */
    private int indexOfGroupByName(ArrayList<ContactSummary> duplicatedata, String name) {
        for (int i = 0; i < duplicatedata.size(); i++) {
            if (duplicatedata.get(i).getId().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With an index, only j is appended and the count raised; i is not added again. With -1 a new
     * group is made from i and j, with fields copied from i: contact id into lastContact, unique
     * key into photoPath, display name into id, source name into type, source id into summary, and
     * phone types into typeMap.
     */
    private void addToGroup(ArrayList<ContactSummary> duplicatedata, int index, int i, int j) {
        if (index != -1) {
            duplicatedata.get(index).setCount(duplicatedata.get(index).getCount() + 1);
            duplicatedata.get(index).getContactDatas().add(this.allContacts.get(j));
            return;
        }
        ContactSummary groupItem = new ContactSummary();
        groupItem.setCount(2);
        ArrayList<Contact> contactDatas = new ArrayList<>();
        contactDatas.add(this.allContacts.get(i));
        contactDatas.add(this.allContacts.get(j));
        groupItem.setContactDatas(contactDatas);
        groupItem.setLastContact(this.allContacts.get(i).getContactId());
        groupItem.setPhotoPath(this.allContacts.get(i).getUniqueKey());
        groupItem.setId(this.allContacts.get(i).getDisplayName());
        groupItem.setType(this.allContacts.get(i).getSourceName());
        groupItem.setSummary(this.allContacts.get(i).getSourceId());
        groupItem.setTypeMap(this.allContacts.get(i).getPhoneTypes());
        groupItem.setFullName(this.allContacts.get(i).getFullName());
        // name and photoUri stay unset when i's photo string is null or empty.
        if (this.allContacts.get(i).getPhotoString() != null && !this.allContacts.get(i).getPhotoString().equals("")) {
            groupItem.setName(this.allContacts.get(i).getPhotoString());
        }

        if (!(this.allContacts.get(i).getPhotoString() == null || this.allContacts.get(i).getPhotoString().equals(""))) {
            groupItem.setPhotoUri(Uri.parse(this.allContacts.get(i).getPhotoString()));
        }
        duplicatedata.add(groupItem);
    }

    private void sortGroups(ArrayList<ContactSummary> duplicatedata) {
        Collections.sort(duplicatedata, new Comparator<ContactSummary>() {
            public int compare(ContactSummary summary, ContactSummary summary2) {
                return compareGroups(summary, summary2);
            }

            // Groups whose ids are equal, ignoring case, compare as 0. Any other pair returns 1,
            // and a null id on either side returns -1.
            public int compareGroups(ContactSummary o1, ContactSummary o2) {
                if (o1.getId() == null || o2.getId() == null) {
                    return -1;
                }
                if (o1.getId().equalsIgnoreCase(o2.getId())) {
                    return 0;
                }
                return 1;
            }
        });
    }

    /**
     * With mergeAll, every flagged group under all three keys is queued and summary is ignored.
     * Otherwise only summary is queued. The work starts 500 ms later through a Handler on the
     * calling thread's looper, and the provider calls then run in a background task.
     */
    public void mergeContacts(final ContactSummary summary, final boolean mergeAll) {
        final ArrayList<ContactSummary> contactsToMerge = new ArrayList<>();
        if (mergeAll) {
            for (int i = 0; i < this.tabTitles.length; i++) {
                if (!(duplicateGroups == null || duplicateGroups.size() <= 0 || duplicateGroups.get(this.tabTitles[i]) == null)) {
                    for (int j = 0; j < duplicateGroups.get(this.tabTitles[i]).size(); j++) {
                        if (duplicateGroups.get(this.tabTitles[i]).get(j).isFlagged()) {
                            contactsToMerge.add(duplicateGroups.get(this.tabTitles[i]).get(j));
                            Log.d("Merge Contacts::", "::::GOT CHECKED ITEM:::" + duplicateGroups.get(this.tabTitles[i]).get(j).getLastContact());
                        }
                    }
                }
            }
        } else {
            contactsToMerge.add(summary);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {

                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... voids) {
                        DuplicateCotactsActivity.this.removeDuplicateRawContacts(contactsToMerge);
                        return null;
                    }

                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // Counts finished merges in preferences. On the fifth, an ad is loaded and
                        // the count goes back to 0, so an ad follows every fifth merge.
                        PreferenceManager.putPreferenceInt(getClass().getSimpleName(), PreferenceManager.getPreferenceInt(getClass().getSimpleName()) + 1);
                        if (PreferenceManager.getPreferenceInt(getClass().getSimpleName()) == 5) {//code to display ad
                            DuplicateCotactsActivity.this.adManager.loadAd();
                            PreferenceManager.putPreferenceInt(getClass().getSimpleName(), 0);
                        }
                    }
                }.execute();
            }
        }, 500);
    }

    /**
     * Deletes the raw contacts of each chosen group's ticked members, including the one whose id
     * equals the group's last contact when ticked, then inserts one new contact built from them. An
     * unticked member stays as it was. Groups and their members are walked from last to first.
     */
    private void removeDuplicateRawContacts(ArrayList<ContactSummary> contactsToMerge) {
        this.deletedCount = 0;
        this.mergedGroupCount = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int size = contactsToMerge.size();
        int opCount = 0;
        // Each group ends in its own applyBatch together with its insert, so groups already
        // inserted stay applied if a later group fails.
        int i = contactsToMerge.size() - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            ContactSummary item = contactsToMerge.get(i);
            // Reads the members' rows while they still exist. This group's deletes are only queued
            // so far, and none is applied until the 100th delete or the insert.
            readTickedMembers(item);
            int j = item.getContactDatas().size() - 1;
            while (j >= 0) {
                // isVisible marks a ticked member. An unticked one queues no delete and stays in
                // the cached lists.
                if (!item.getContactDatas().get(j).isVisible()) {
                    j--;
                    continue;
                }
                Log.d("Contact Ids::", ":::" + item.getLastContact() + "::" + item.getContactDatas().get(j).getContactId());


                // Deleting from RawContacts by contact_id removes every raw contact joined into
                // that contact, not just one.
                operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection("contact_id = ?", new String[]{item.getContactDatas().get(j).getContactId()}).build());
                this.deletedCount++;
                String memberId = item.getLastContact();
                // The member whose id equals lastContact, the group's first contact, is deleted
                // from the provider but left in the cached lists. Every other ticked member is
                // removed from them.
                if (!memberId.equals(item.getContactDatas().get(j).getContactId())) {
                    memberId = item.getContactDatas().get(j).getContactId();
                    removeMergedContact(item, memberId);
                }
                // count is opCount plus one and drops back to 0 after each flush. With 250
                // deletes in one group, batches go out at the 100th and 200th, and the last 50 go
                // with the group's insert.
                int count = opCount + 1;
                // apply the delete operations in batches of 100
                if (count % 100 == 0) {
                    try {
                        // If applyBatch throws, operations is not replaced. These deletes stay
                        // queued and go out again with the group's insert, and count still drops
                        // to 0.
                        ContentProviderResult[] results = getContentResolver().applyBatch("com.android.contacts", operations);
                        operations = new ArrayList<>(100);
                        if (results != null) {
                            Log.d("Insert Result::", ":::SUCCESS TO DELETE " + results.length);
                        } else {
                            Log.d("Insert Result::", ":::FAILED TO DELETE ");
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.d("Insert Result::", ":::FAILED TO DELETE");
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                        Log.d("Insert Result::", ":::FAILED TO DELETE");
                    }
                    count = 0;
                }
                j--;
                opCount = count;
            }
            // This group's deletes still waiting in the batch list go in one batch with its insert,
            // so the new contact can't join a contact that is then deleted, and a failed insert
            // deletes nothing.
            insertMergedContact(item, operations);
            // operations and opCount start over for the next group, whatever the insert returned.
            operations = new ArrayList<>(100);
            opCount = 0;
            this.mergedGroupCount++;
            i--;
        }
        // Runs on the background thread after all groups are done, and saves the edited lists
        // before the next scan.
        saveAndReload();
    }

    /**
     * Reads the phone's own rows of the group's ticked members before they are deleted: each
     * number once, with its type, becomes the group's type map, and the first email its state.
     */
    private void readTickedMembers(ContactSummary item) {
        // The new map replaces the typeMap that addToGroup copied from the first member, so
        // insertMergedContact writes the numbers read from the provider here instead.
        HashMap<Integer, ArrayList<String>> types = new HashMap<>();
        HashSet<String> digits = new HashSet<>();
        item.setTypeMap(types);
        for (Contact member : item.getContactDatas()) {
            Cursor rows = !member.isVisible() ? null : getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"mimetype", "data1", "data2"}, "contact_id = ?", new String[]{member.getContactId()}, null);
            while (rows != null && rows.moveToNext()) {
                // digits.add is true only for a number not seen before once non-digits are
                // stripped. For example, 12-34 and 1234 both become 1234, so only the first
                // spelling is kept, under its own type from data2.
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(rows.getString(0)) && digits.add(rows.getString(1).replaceAll("[^0-9]", ""))) {
                    if (!types.containsKey(rows.getInt(2))) {
                        types.put(rows.getInt(2), new ArrayList<String>());
                    }
                    types.get(rows.getInt(2)).add(rows.getString(1));
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(rows.getString(0)) && item.getState() == null) {
                    item.setState(rows.getString(1));
                }
            }
            // Closed after each member, so at most one cursor is open at a time.
            if (rows != null) {
                rows.close();
            }
        }
    }

    /**
     * Removes at most one entry with this id from numberContacts and one from otherContacts.
     * tempContacts is searched only when neither list had it, and item is used only for logging.
     */
    private void removeMergedContact(ContactSummary item, String contactId) {
        int i;
        boolean isDeleted = false;
        int a = this.numberContacts.size() - 1;
        while (a >= 0) {
            if (this.numberContacts.get(a).getContactId().equals(contactId)) {
                this.numberContacts.remove(a);
                System.out.println("got contact Id....." + item.getLastContact());
                Log.d("Merge Contact::", ":::::DATA REMOVED FROM MAIN NUMBERS");
                isDeleted = true;
                break;
            }
            a--;
        }
        int b = this.otherContacts.size() - 1;
        while (true) {
            i = b;
            if (i < 0) {
                break;
            }
            if (this.otherContacts.get(i).getContactId().equals(contactId)) {
                this.otherContacts.remove(i);
                Log.d("Merge Contact::", ":::::DATA REMOVED FROM WITHOUT NUMBERS");
                isDeleted = true;
                break;
            }
            b = i - 1;
        }
        if (!isDeleted) {
            int c = this.tempContacts.size() - 1;
            while (c >= 0) {
                if (this.tempContacts.get(c).getContactId().equals(contactId)) {
                    this.tempContacts.remove(c);
                    Log.d("Merge Contact::", ":::::DATA REMOVED FROM TEMP NUMBERS");
                    return;
                }
                c--;
            }
        }
    }

    /**
     * Builds one raw contact with no account after the operations already in ops. Each further row
     * points back to it through its index. All rows go in one applyBatch, and a RemoteException or
     * OperationApplicationException returns false.
     */
    private boolean insertMergedContact(ContactSummary item, ArrayList<ContentProviderOperation> ops) {
        String photo = item.getPhotoPath();
        HashMap<Integer, ArrayList<String>> alltypes = item.getTypeMap();
        ArrayList<String> storedNumber = new ArrayList<>();
        String email = item.getState();
        String source = item.getType();
        String sourceId = item.getSummary();
        // Index of the raw contact insert within ops. With 40 deletes already queued it is 40, and
        // every data row below takes its raw_contact_id from result 40 of the same batch.
        int rawContact = ops.size();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue("account_name", null).build());
        if (item.getId() != null) {
            // data1 of a structured name row is its display name. The row is skipped when the
            // group id, the first member's display name, is null.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContact).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data1", item.getId()).build());
        }
        // The ticked members' numbers are written with their own phone types. Null numbers are
        // skipped but still recorded in storedNumber.
        if (alltypes != null && alltypes.size() > 0) {
            for (Integer phoneType : alltypes.keySet()) {
                ArrayList<String> numbers = alltypes.get(phoneType);
                for (int i = 0; i < numbers.size(); i++) {
                    if (numbers.get(i) != null) {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContact).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", numbers.get(i)).withValue("data2", phoneType).build());
                    }
                    storedNumber.add(numbers.get(i));
                }
            }
        }
        // The email comes from the group's state field and is written only when not null, as a
        // work email.
        if (email != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContact).withValue("mimetype", "vnd.android.cursor.item/email_v2").withValue("data1", email).withValue("data2", ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
        }
        for (int k = 0; k < item.getContactDatas().size(); k++) {
            Contact data = item.getContactDatas().get(k);
            Log.d("both IDs>>>>", item.getLastContact() + ":::" + data.getContactId());
            // Each ticked member other than the first contact adds its unique key as a mobile number when it
            // differs from the first contact's unique key. It then adds any numbers from its phone
            // types that are not yet stored, so a number repeated across members is written once.
            if (!item.getLastContact().equals(data.getContactId()) && data.isVisible()) {
                if (!(data.getUniqueKey() == null || data.getUniqueKey().equals(item.getPhotoPath()))) {
                    Log.d("Phone number:::", ":::" + data.getUniqueKey());

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContact).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", data.getUniqueKey()).withValue("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
                    storedNumber.add(data.getUniqueKey());
                }
                if (data.getPhoneTypes() != null && data.getPhoneTypes().size() > 0) {
                    for (Integer phoneType2 : data.getPhoneTypes().keySet()) {
                        if (data.getPhoneTypes().get(phoneType2) != null) {
                            for (int j = 0; j < data.getPhoneTypes().get(phoneType2).size(); j++) {
                                // storedNumber compares exact strings, so one number spelled two
                                // ways is written twice here, unlike the digit-only check in
                                // readTickedMembers.
                                if (!storedNumber.contains(data.getPhoneTypes().get(phoneType2).get(j))) {
                                    String number = data.getPhoneTypes().get(phoneType2).get(j);
                                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContact).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", number).withValue("data2", phoneType2).build());
                                    storedNumber.add(number);
                                }
                            }
                        }
                    }
                }
            }
        }
        try {
            // The queued deletes and all rows of the new contact are applied together in this one
            // call. The returned results are not read.
            getContentResolver().applyBatch("com.android.contacts", ops);
            Log.d("Insert Result::", ":::SUCCESS TO INSERT");
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d("Insert Result::", ":::FAILED TO INSERT");
            return false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            Log.d("Insert Result::", ":::FAILED TO INSERT");
            return false;
        }
    }

    /**
     * Writes the three cached lists back as JSON, then starts a new LoadContactsTask, which
     * re-reads them and rebuilds both group lists and the screen.
     */
    private void saveAndReload() {
        Gson gson = new Gson();
        Type contactData = new TypeToken<List<Contact>>() {
        }.getType();
        String contactListJson = gson.toJson(this.numberContacts, contactData);
        String otherContactsJson = gson.toJson(this.otherContacts, contactData);
        String notFoundContactsJson = gson.toJson(this.tempContacts, contactData);
        PreferenceManager.setContactListData(contactListJson);
        PreferenceManager.setOtherContactData(otherContactsJson);
        PreferenceManager.setNotFoundContactListData(notFoundContactsJson);
        for (Contact data : this.numberContacts) {
            System.out.println("Location data :::  " + data.getDisplayName() + data.getUniqueKey());
        }
        for (Contact data2 : this.otherContacts) {
            System.out.println("Others data :::  " + data2.getDisplayName() + data2.getUniqueKey());
        }
        // Same gate as initViews: the rescan runs only when the numbered-contacts string is not
        // empty.
        if (!PreferenceManager.getContactListData().equals("")) {
            new LoadContactsTask().execute();
        } else {
            System.out.println("THREADING.....NO DATA AVAILABLE");
        }
    }

    /**
     * Runs prepareAllContacts off the UI thread, then showDuplicates from onPostExecute. initViews
     * starts it on first load and saveAndReload after each merge.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        private LoadContactsTask() {
        }

        protected Void doInBackground(Void... voids) {
            DuplicateCotactsActivity.this.prepareAllContacts();
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DuplicateCotactsActivity.this.showDuplicates();
        }
    }
}
