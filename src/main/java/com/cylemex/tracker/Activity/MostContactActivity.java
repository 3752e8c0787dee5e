/*
 * Builds per-contact call statistics from the call log in the background and shows them in three
 * ranking tabs. onCreate sets up the toolbar, and setupAds places the banner, builds the ViewPager
 * and starts ContactLoadTask. The task groups call entries by id into the public contacts list,
 * summing durations by call type. It then sets loaded and posts a message to each tab fragment's
 * handler. Selecting tab 1 or 2 triggers an ad call.
 */
package com.cylemex.tracker.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.cylemex.tracker.Fragments.rankings.MostContactFragment;
import com.cylemex.tracker.Fragments.rankings.MostReceivingFragment;
import com.cylemex.tracker.Fragments.rankings.MostTalkingFragment;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Model.ContactStats;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.calls.CallLogManager;
import com.cylemex.tracker.calls.ContentItem;
import com.cylemex.tracker.Utils.AdPlacementHelper;

import java.util.ArrayList;

public class MostContactActivity extends AppCompatActivity {

    private MostTalkingFragment mostTalkingFragment;
    private MostContactFragment mostContactFragment;
    private MostReceivingFragment mostReceivingFragment;
    private android.support.v7.widget.Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Order matters: index i gives tab i's icon, matching tabTitles and the getItem cases. The
     * length (3) also sets the tab count and the offscreen limit.
     */
    private int[] tabIcons = new int[]{
            R.drawable.most_contact_selector,
            R.drawable.most_talking_selector,
            R.drawable.most_receiving_selector
    };
    /**
     * Held so ContactLoadTask can build its CallLogManager from the activity.
     */
    private Context context;
    private AdView bannerAdView;
    private AdManager adManager;
    private ArrayList<ContentItem> callLogs;
    /**
     * Filled on the worker thread by ContactLoadTask and replaced with a fresh list at the start
     * of each load.
     */
    public ArrayList<ContactStats> contacts;
    /** Set once the load has summed up contacts; a tab whose view comes later shows them then. */
    public boolean loaded;
    private String TAG = "MostContactActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostcontact);
        context = this;
        setupToolbar();
        setupAds();
        adManager = AdManager.getInstance(this);
        adManager.showInterstitialRandomly(1);
    }

    private void setupAds() {
        // Initialize Ad Manager
        adManager = AdManager.getInstance(this);
        AdPlacementHelper adPlacementHelper = new AdPlacementHelper(this);

        // Find AdView from layout
        bannerAdView = findViewById(R.id.bannerAdView);

        // Setup banner ad based on configuration
        if (adPlacementHelper.isBannerAdEnabled()) {
            adManager.setupBannerAd(bannerAdView);
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
        // The pager is built before the load starts. The handler messages at the end reach only
        // fragments the adapter has recorded by then.
        setupViewPager();
        loadContacts();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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


    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        // With the limit equal to the tab count, all three fragments stay alive once created.
        // Switching tabs never destroys them, so the fields keep pointing at live instances.
        viewPager.setOffscreenPageLimit(tabIcons.length);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);

        }
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // setupWithViewPager creates one tab per adapter page. The loop then swaps each tab's
            // default look for the inflated icon-and-title view.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.createTabView(i));
                }
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "onPageSelected: "+i);
                // Page 0 triggers no ad; page 1 calls loadAdRandomly(3) and page 2 calls
                // showInterstitialRandomly(3).
                if(i == 1){
                    adManager.loadAdRandomly(3);
                }else if(i==2){
                    adManager.showInterstitialRandomly(3);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        private final String[] tabTitles = {
                "Most Contact",
                "Most Talking",
                "Most Receiving"
        };

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * position indexes both tabTitles and tabIcons, so it must be 0 to 2. The view is inflated
         * without a parent because the tab attaches it.
         */
        public View createTabView(int position) {
            View view = LayoutInflater.from(MostContactActivity.this).inflate(R.layout.mostcontact_custom_tab, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(tabTitles[position]);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(tabIcons[position]);
            return view;
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position. Each case records the new instance so the load task can message it.
            switch (position) {
                case 0:
                    mostContactFragment = new MostContactFragment();
                    return mostContactFragment;
                case 1:
                    mostTalkingFragment = new MostTalkingFragment();
                    return mostTalkingFragment;
                case 2:
                    mostReceivingFragment = new MostReceivingFragment();
                    return mostReceivingFragment;
                default:
                    return null;
            }
        }

        /**
         * After a rotation the fragment manager hands back the restored tabs without calling
         * getItem, so the fields are taken from what it returns.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object tab = super.instantiateItem(container, position);
            if (tab instanceof MostContactFragment) {
                mostContactFragment = (MostContactFragment) tab;
            } else if (tab instanceof MostTalkingFragment) {
                mostTalkingFragment = (MostTalkingFragment) tab;
            } else if (tab instanceof MostReceivingFragment) {
                mostReceivingFragment = (MostReceivingFragment) tab;
            }
            return tab;
        }

        /**
         * Derived from tabIcons, so the count is 3, the same as tabTitles' length.
         */
        public final int tabCount = tabIcons.length;

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    public void loadContacts() {
        // The query type and date preset are passed through to getCallLogs.
        new ContactLoadTask(814, 109).execute();
    }

    public class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<ContentItem>> {

        CallLogManager fetcher;
        /**
         * These defaults are always overwritten by the constructor.
         */
        int queryType = 814;
        int presetDate = 109;

        public ContactLoadTask(int queryType, int presetDate) {
            this.queryType = queryType;
            this.presetDate = presetDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so contacts is a new empty list before
            // any worker code touches it.
            fetcher = new CallLogManager(context);
            contacts = new ArrayList<>();
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<ContentItem> doInBackground(Void... params) {
            // Fetched on the worker thread; the result is also kept in the activity's callLogs
            // field.
            callLogs = fetcher.getCallLogs(queryType, presetDate);
            for (int i = 0; i < callLogs.size(); i++) {
                ContentItem callItem = callLogs.get(i);
                // A probe holding only the id. contains and indexOf find an existing entry through
                // ContactStats.equals, so grouping depends on how that method compares.
                ContactStats thisContact = new ContactStats();
                thisContact.setId(callItem.getDescription());

                // Not already found in contacts, so add
                if (!contacts.contains(thisContact)) {
                    ContactStats contact = new ContactStats();
                    // A null name or description becomes an empty string; the other values are
                    // copied as returned.
                    contact.setNumber(callItem.getName() != null ? callItem.getName() : "");
                    contact.setId(callItem.getDescription() != null ? callItem.getDescription() : "");
                    contact.setName(callItem.getUrl());
                    contact.setEmail(callItem.getThumbnail());
                    contact.setDisplayName(callItem.getLabel());

                    ArrayList<ContentItem> subcontacts = new ArrayList<>();
                    subcontacts.add(callItem);
                    contact.setCallHistory(subcontacts);
                    // For a contact's first call, an Incoming duration seeds duration and an
                    // Outgoing duration seeds count. Example: a first Outgoing call of 30 gives
                    // count 30 and lastTime 30.
                    switch (callItem.getLabel()) {
                        case "Rejected":
                            break;
                        case "Incoming":
                            contact.setDuration(callItem.getDuration());
                            break;
                        case "Outgoing":
                            contact.setCount(callItem.getDuration());
                            break;
                        case "Missed":
                            break;
                    }
                    contact.setLastTime(callItem.getDuration());
                    contacts.add(contact);
                } else {
                    // The entry was just found by contains, so the -1 guard only protects against
                    // the two lookups disagreeing.
                    int position = contacts.indexOf(thisContact);
                    if (position != -1) {
                        // The stored history list is appended to in place and set back on the same
                        // contact.
                        ArrayList<ContentItem> subcontacts = contacts.get(position).getCallHistory();
                        subcontacts.add(callItem);
                        contacts.get(position).setCallHistory(subcontacts);
                        // Later calls add Outgoing durations to count, and the next switch adds
                        // Incoming durations to duration. Every label adds to lastTime. Example:
                        // Outgoing 30, then Incoming 20, then Missed 0 gives count 30, duration 20
                        // and lastTime 50.
                        switch (callItem.getLabel()) {
                            case "Rejected":
                                break;
                            case "Incoming":
                                break;
                            case "Outgoing":
                                long callCount = contacts.get(position).getCount();
                                callCount = callCount + callItem.getDuration();
                                contacts.get(position).setCount(callCount);
                                break;
                            case "Missed":
                                break;
                        }
                        switch (callItem.getLabel()) {
                            case "Rejected":
                                break;
                            case "Incoming":
                                long incomingDuration = contacts.get(position).getDuration();
                                incomingDuration = incomingDuration + callItem.getDuration();
                                contacts.get(position).setDuration(incomingDuration);
                                break;
                            case "Outgoing":
                                break;
                            case "Missed":
                                break;
                        }
                        long duration = contacts.get(position).getLastTime();
                        duration = duration + callItem.getDuration();
                        contacts.get(position).setLastTime(duration);
                    }
                }
            }

            // The result travels through the contacts field, not the return value, so
            // onPostExecute always receives null.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> callLogs) {
            // onPostExecute runs on the UI thread, so loaded is set before any fragment is
            // messaged.
            loaded = true;
            logSummary(callLogs);
        }

        // Notifies the three tab fragments and logs the collected call statistics
        protected void logSummary(ArrayList<ContentItem> callLogs) {
            super.onPostExecute(callLogs);
            try {
                // Each fragment gets its own Message, because one Message cannot be queued twice.
                // The obj values 1, 2 and 3 follow the tab order.
                Message msg = new Message();
                msg.obj = 1;
                // If a fragment has not been created yet, the exception is caught and the
                // remaining messages and logging are skipped; that tab shows the contacts when its
                // view is created.
                mostContactFragment.handler.sendMessage(msg);

                Message msg2 = new Message();
                msg2.obj = 2;
                mostTalkingFragment.handler.sendMessage(msg2);

                Message msg3 = new Message();
                msg3.obj = 3;
                mostReceivingFragment.handler.sendMessage(msg3);

                for (ContactStats contact : contacts) {
                    Log.d(TAG, "Contacts :- " + contact.getNumber() + " - " + contact.getId() + " subContactCount :- " + contact.getLastTime());
                    for (ContentItem call : contact.getCallHistory()) {
                        Log.d(TAG, "\tSub :- " + call.getName() + " - " + call.getDescription());
                    }
                }
                // Example: 6 incoming, 4 outgoing, 8 missed and 2 rejected give used 10, total 20
                // and 50 percent. With a total of 0, the division yields NaN, which the int cast
                // turns into 0.
                int usedCalls = fetcher.incomingCount + fetcher.outgoingCount;
                int totalCalls = fetcher.incomingCount + fetcher.outgoingCount + fetcher.missedCount + fetcher.rejectedCount;
                Log.d(TAG, "UsedCalls :- " + usedCalls + " TotalCall :- " + totalCalls + " Per :- " + (int) ((double) usedCalls / (double) totalCalls * 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
