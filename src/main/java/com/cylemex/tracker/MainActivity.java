/*
 * Runs the app's main screen: a four-page pager of call history, dialer, search and contacts tabs
 * under a toolbar, plus a side drawer whose entries open feature screens or share and rate links.
 * onCreate stores the display size in PreferenceManager and starts country detection. It then
 * builds the header, views, drawer and pager in a fixed order, and a per-day counter decides
 * whether to load an ad. The drawer's contact total is parsed from JSON lists kept in
 * PreferenceManager. The unknown-number switch reports its state to CallHistoryFragment through
 * that class's static handler.
 */
package com.cylemex.tracker;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.Activity.CallHistoryReportActivity;
import com.cylemex.tracker.Activity.ContactBlockedActivity;
import com.cylemex.tracker.Activity.DuplicateCotactsActivity;
import com.cylemex.tracker.Activity.FeedbackActivity;
import com.cylemex.tracker.Activity.MainSettingsActivity;
import com.cylemex.tracker.Activity.MostContactActivity;
import com.cylemex.tracker.Activity.SIMImportActivity;
import com.cylemex.tracker.Activity.StoryofPhoneActivity;
import com.cylemex.tracker.BackupContacts.BackupContacts;
import com.cylemex.tracker.Fragments.CallHistoryFragment;
import com.cylemex.tracker.Fragments.ContactsFragment;
import com.cylemex.tracker.Fragments.DialerFragment;
import com.cylemex.tracker.Fragments.SearchFragment;
import com.cylemex.tracker.Utils.AdPlacementHelper;
import com.cylemex.tracker.Utils.LocationTracker2;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.Utils.navigation.DrawerHelper;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.contact.Contact;
import com.cylemex.tracker.country.CountryDetector;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the click listener for the twelve drawer entries registered in setupDrawer; onClick
 * tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in setupDrawer; its drawerLayout is opened and closed by the toolbar icon, and
     * onClick closes it before each drawer entry's action.
     */
    private DrawerHelper drawerHelper;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    /**
     * Of these, only headerSearchLayout and unknownSwitchLayout change after setup: the page
     * listener shows them on page 0 and hides them on the other pages.
     */
    private LinearLayout headerCallHistory, headerDialer, headerSearch, headerContacts, headerSearchLayout, unknownSwitchLayout;
    /**
     * Request code for the settings screen; onActivityResult acts only on results carrying this
     * code.
     */
    private final int settingsRequestCode = 17;
    private int selectedIndex = 0;
    private final int tabLimit = 15;
    private View statusBar;
    private ViewPager viewPager;
    /**
     * Indexed by tab position, in step with tabTitles and the cases of getItem; its length also
     * sets the page count and the offscreen page limit, so a new tab needs an entry in all three
     * places.
     */
    private int[] tabIcons = {
            R.drawable.callhistory_selector, R.drawable.dial_selector, R.drawable.search_selector,
            R.drawable.contact_selector
    };
    private RelativeLayout mainLayout;
    /**
     * State of the unknown-number switch; it starts false each time this activity is created and
     * flips on each tap of unknownSwitchLayout.
     */
    boolean contactsSwitchOn = false;

    private TextView phoneStoryText, mostContactText, callHistoryReportText, findPhotoText, blockText, importSimText,
            cleanupDuplicateText, backupText, settingText, inviteFriendText, rateUsText, feedbackText;

    private ImageView switchContacts;

    private AdPlacementHelper adPlacementHelper;

    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup calls below must run in this order: setupHeader sets toolbar and
        // headerSearchLayout, setupDrawer needs toolbar, bindViews sets adManager and
        // unknownSwitchLayout, and the page listener and the ad check below use these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stored before any setup call runs, so the PreferenceManager.scaleHeight call in
        // setupDrawer comes after these fields hold this display's pixel size.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        PreferenceManager.screenHeight = displayMetrics.heightPixels;
        PreferenceManager.screenWidth = displayMetrics.widthPixels;

        // Country detection starts on every creation; nothing in this class reads its result.
        CountryDetector detector = new CountryDetector(MainActivity.this);
        detector.detectCountry();

        adPlacementHelper = new AdPlacementHelper(this);
        setupHeader();
        bindViews();
        setupDrawer();
        setupViewPager();

        // Slide needs API 21; the system bar backgrounds are excluded so only the content slides
        // up from the bottom when this screen enters.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
        }

        // Static reference kept for LocationTracker2; onDestroy clears it again.
        LocationTracker2.activity = this;

        long timestamp = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Day key in day-month-year form using the default time zone, so it changes at local
        // midnight; days are compared as plain strings.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MM yy");

        String today = dayFormat.format(calendar.getTime());

        // Read once: the setLastOpenTime call below does not change this local copy, so the second
        // check still sees the old day.
        String lastTime = PreferenceManager.getLastOpenTime();

        // Per-day open counter for this screen; an ad is loaded when the day changes after one counted open
        if (PreferenceManager.getPreferenceInt(getClass().getSimpleName()) == 1 && !lastTime.equalsIgnoreCase(today)) {
            // adManager is only set in bindViews, which must already have run.
            adManager.loadAd();
            PreferenceManager.putPreferenceInt(getClass().getSimpleName(), 0);
            PreferenceManager.setLastOpenTime(today);
        }

        // Trace with the counter at 0 and a stored day other than today. The first open skips the
        // ad and sets the counter to 1. The next open loads the ad, resets the counter to 0 and
        // stores today, then this check, using the old lastTime, sets it back to 1. Later opens
        // that day match the stored day and do nothing. The first open on a later day loads the ad
        // again and stores that day.
        if (!lastTime.equalsIgnoreCase(today)) {
            PreferenceManager.putPreferenceInt(getClass().getSimpleName(), PreferenceManager.getPreferenceInt(getClass().getSimpleName()) + 1);
        }

    }

    /**
     * Finds the drawer text views and the unknown-number switch, and takes the AdManager from
     * AdManager.getInstance that onCreate and the page listener use for ads.
     */
    private void bindViews() {
        adManager = AdManager.getInstance(this);

        phoneStoryText = (TextView) findViewById(R.id.txt_phone_story);
        mostContactText = (TextView) findViewById(R.id.most_contact_you);
        callHistoryReportText = (TextView) findViewById(R.id.call_history_report);
        findPhotoText = (TextView) findViewById(R.id.find_photo);
        blockText = (TextView) findViewById(R.id.block);
        importSimText = (TextView) findViewById(R.id.import_from_sim);
        cleanupDuplicateText = (TextView) findViewById(R.id.cleanup_duplicate);
        backupText = (TextView) findViewById(R.id.backup);
        settingText = (TextView) findViewById(R.id.setting);
        inviteFriendText = (TextView) findViewById(R.id.invite_friend);
        rateUsText = (TextView) findViewById(R.id.rate_us);
        feedbackText = (TextView) findViewById(R.id.feedback);
        switchContacts = (ImageView) findViewById(R.id.switch_contacts);

        unknownSwitchLayout = (LinearLayout) findViewById(R.id.unknown_switch_layout);

        // Each tap flips contactsSwitchOn, swaps the on/off image to match, and posts the new
        // state to CallHistoryFragment.refreshHandler as a Boolean in message.obj.
        unknownSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactsSwitchOn) {
                    contactsSwitchOn = false;
                    switchContacts.setImageResource(R.drawable.ic_switch_off);
                } else {
                    contactsSwitchOn = true;
                    switchContacts.setImageResource(R.drawable.ic_switch_on);
                }
                Message message = new Message();
                message.obj = contactsSwitchOn;
                CallHistoryFragment.refreshHandler.sendMessage(message);
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
    }

    /**
     * Makes the toolbar the action bar with no title and no home or up icon, because
     * setupDrawerToggle installs its own menu icon later; it also hides the header's left action
     * and clear buttons.
     */
    private void setupHeader() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        statusBar = findViewById(R.id.statusbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("");

        headerSearchLayout = (LinearLayout) findViewById(R.id.header_search_layout);
        headerCallHistory = (LinearLayout) findViewById(R.id.header_callhistory);
        headerDialer = (LinearLayout) findViewById(R.id.header_dialer);
        headerSearch = (LinearLayout) findViewById(R.id.header_search);
        headerContacts = (LinearLayout) findViewById(R.id.header_contacts);

        ImageView menuLeftAction = (ImageView) findViewById(R.id.left_action);
        menuLeftAction.setImageResource(R.drawable.ic_menu_black_24dp);
        menuLeftAction.setVisibility(View.GONE);

        ImageView clearBtn = (ImageView) findViewById(R.id.clear_btn);
        clearBtn.setImageResource(R.drawable.ic_menu_black_24dp);
        clearBtn.setVisibility(View.GONE);
    }

    private void setupDrawer() {
        RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_main_layout);
        // The width is set on the existing layout params during onCreate, before the first layout
        // pass, so it takes effect without a relayout.
        navLayout.getLayoutParams().width = PreferenceManager.scaleHeight(550);

        drawerHelper = new DrawerHelper(this);
        drawerHelper.setupDrawer(R.id.drawerLayout, toolbar);
        // Must follow drawerHelper.setupDrawer, which supplies drawerToggle.
        setupDrawerToggle(drawerHelper.drawerToggle);
        // Fills the drawer count once at startup; showContactCount is public and can refresh it
        // later.
        showContactCount();

        LinearLayout reportLayout, findPhotoLayout, mostContactlayout, phoneStoryLayout, backupLayout,
                blockLayout, importFromSimLayout, duplicateContactsLayout, settingsLayout, inviteLayout,
                rateUsLayout, feedbackLayout;

        reportLayout = (LinearLayout) findViewById(R.id.layout_callhistory_report);
        findPhotoLayout = (LinearLayout) findViewById(R.id.layout_findphoto);
        mostContactlayout = (LinearLayout) findViewById(R.id.layout_mostcontactyou);
        phoneStoryLayout = (LinearLayout) findViewById(R.id.layout_phone_story);
        backupLayout = (LinearLayout) findViewById(R.id.layout_backup_contacts);
        blockLayout = (LinearLayout) findViewById(R.id.layout_block);
        importFromSimLayout = (LinearLayout) findViewById(R.id.layout_import_from_sim);
        duplicateContactsLayout = (LinearLayout) findViewById(R.id.layout_duplicate_contact);
        settingsLayout = (LinearLayout) findViewById(R.id.layout_settings);
        inviteLayout = (LinearLayout) findViewById(R.id.layout_invite);
        rateUsLayout = (LinearLayout) findViewById(R.id.layout_rateus);
        feedbackLayout = (LinearLayout) findViewById(R.id.layout_feedback);

        // All twelve entries share this activity as listener, and onClick routes each one by its
        // layout id.
        reportLayout.setOnClickListener(this);
        findPhotoLayout.setOnClickListener(this);
        mostContactlayout.setOnClickListener(this);
        phoneStoryLayout.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        blockLayout.setOnClickListener(this);
        importFromSimLayout.setOnClickListener(this);
        duplicateContactsLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

    }

    /** Shows the saved contacts' count in the drawer; the contacts tab calls it again when a sync has finished. */
    public void showContactCount() {
        TextView totalContacts = (TextView) findViewById(R.id.txt_total_contacts);

        int count = 0;

        // getContactList returns null when the stored JSON is the literal null, and this check
        // keeps the saved count at 0 in that case.
        if (getContactList() != null) {
            count = getContactList().size();
        }

        // Example: 120 parsed saved contacts and 5 other contacts show "(125)"; a list that is
        // empty or fails to parse adds 0.
        count += getOtherContactCount();

        totalContacts.setText("(" + count + ")");
    }

    /**
     * With the drawer indicator disabled, the toggle shows ic_toggle as the navigation icon and no
     * longer opens the drawer itself, so the listener below opens or closes it depending on its
     * current state.
     */
    private void setupDrawerToggle(android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        Drawable menuIcon = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_toggle, this.getTheme());
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(menuIcon);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerHelper.drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerHelper.drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerHelper.drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit equal to the tab count keeps all four pages created and retained once the pager
        // has laid them out, whichever page is current.
        viewPager.setOffscreenPageLimit(tabIcons.length);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);

            // Runs after setupWithViewPager, which builds the tabs from the adapter's titles; each
            // tab then gets a custom view showing the same title plus its icon.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.createTabView(i));
                }
            }
        }

        // onPageSelected is not called for the first page shown, so the header and switch start
        // with the visibility set in the layout.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("MainActivity", "onPageSelected: " + position);
                // The call history header and its unknown-number switch appear only on the call
                // history tab.
                if (position == 0) {
                    headerSearchLayout.setVisibility(View.VISIBLE);
                    unknownSwitchLayout.setVisibility(View.VISIBLE);

                } else {
                    headerSearchLayout.setVisibility(View.GONE);
                    unknownSwitchLayout.setVisibility(View.GONE);
                }
                // Only selecting page 3, the contacts page, triggers an ad request; moving to the
                // other tabs does not.
                if (position == 3) {
                    adManager.loadAdRandomly(3);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Closing is tried first and any exception is ignored, so a drawer failure does not block
        // the navigation below.
        try {
            drawerHelper.drawerLayout.closeDrawer(Gravity.LEFT);
        } catch (Exception e) {
            // ignored
        }

        switch (view.getId()) {
            case R.id.layout_callhistory_report:
                startActivity(new Intent(MainActivity.this, CallHistoryReportActivity.class));
                break;
            case R.id.layout_mostcontactyou:
                startActivity(new Intent(MainActivity.this, MostContactActivity.class));
                break;
            case R.id.layout_phone_story:
                startActivity(new Intent(MainActivity.this, StoryofPhoneActivity.class));
                break;
            case R.id.layout_backup_contacts:
                startActivity(new Intent(MainActivity.this, BackupContacts.class));
                break;
            case R.id.layout_block:
                startActivity(new Intent(MainActivity.this, ContactBlockedActivity.class));
                break;
            case R.id.layout_import_from_sim:
                startActivity(new Intent(MainActivity.this, SIMImportActivity.class));
                break;
            case R.id.layout_duplicate_contact:
                startActivity(new Intent(MainActivity.this, DuplicateCotactsActivity.class));
                break;
            case R.id.layout_settings:
                // Started for a result so onActivityResult can finish this screen when settings
                // returns an exit flag.
                startActivityForResult(new Intent(this, MainSettingsActivity.class), settingsRequestCode);
                break;
            case R.id.layout_invite:
                shareApp();
                break;
            case R.id.layout_rateus:
                rateApp();
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
                break;
        }
    }

    /**
     * Maps positions 0 to 3 to the four tab fragments; FragmentPagerAdapter calls getItem only
     * when it has no fragment stored for a position, so each fragment is normally created once and
     * then reused.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        public final int tabCount = tabIcons.length;
        private final String[] tabTitles = {
                "Call", "Dial", "Search", "Contact"
        };

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CallHistoryFragment();
                case 1:
                    return new DialerFragment();
                case 2:

                    return new SearchFragment();
                case 3:

                    return new ContactsFragment();
            }
            // Reached only for positions past 3, which getCount keeps the pager from requesting.
            return null;
        }


        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Also read by setupWithViewPager for the default tab text before createTabView
            // replaces it.
            return tabTitles[position];
        }

        public View createTabView(int position) {
            // Inflated without a parent, so each call returns a new standalone view that
            // setCustomView attaches to its tab.
            View tabView = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_custom_tab, null);
            TextView title = (TextView) tabView.findViewById(R.id.title);
            title.setText(tabTitles[position]);
            ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
            icon.setImageResource(tabIcons[position]);
            return tabView;
        }
    }

    /**
     * Builds the store web link from this app's package name and hands it to whatever app handles
     * ACTION_VIEW for that URL.
     */
    public void rateApp() {
        final String appPackageName = getApplicationContext().getPackageName();
        String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
        Intent rate = new Intent(Intent.ACTION_VIEW);
        rate.setData(Uri.parse(url));
        startActivity(rate);
    }

    private void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The flag marks the chooser's task entry to be cleared when the task is reset from
            // the launcher.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            final String appPackageName = getApplicationContext().getPackageName();
            String shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // Any failure while building or starting the chooser is swallowed, and the invite
            // entry then does nothing.
            startActivity(Intent.createChooser(shareIntent, "Share link!"));
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Parses the saved contact list from its JSON preference. An empty string or a parse failure
     * gives an empty list, while the JSON literal null makes Gson return null, which the caller
     * must check.
     */
    private ArrayList<Contact> getContactList() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Contact>>() {

        }.getType();

        ArrayList<Contact> contactList;
        try {
            if (!PreferenceManager.getContactListData().equals("")) {
                contactList = gson.fromJson(PreferenceManager.getContactListData(), type);
            } else {
                contactList = new ArrayList<>();
            }

        } catch (Exception e) {
            contactList = new ArrayList<Contact>();
        }

        return contactList;
    }

    /**
     * Parses the other-contacts preference the same way getContactList parses its list, but
     * returns only the size.
     */
    private int getOtherContactCount() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Contact>>() {

        }.getType();

        ArrayList<Contact> otherContacts;
        try {
            if (!PreferenceManager.getOtherContactData().equals("")) {
                otherContacts = gson.fromJson(PreferenceManager.getOtherContactData(), type);
            } else {
                otherContacts = new ArrayList<>();
            }

        } catch (Exception e) {
            otherContacts = new ArrayList<Contact>();
        }

        // Stored "null" parses to a null list, which counts as none.
        return otherContacts == null ? 0 : otherContacts.size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass, so a cancelled settings screen, or one that returns no data,
        // leaves this screen open.
        if (requestCode == settingsRequestCode && data != null && resultCode == RESULT_OK) {
            try {
                // A missing extras bundle throws here and is only logged, so the activity keeps
                // running.
                if (data.getExtras().getBoolean("exit")) {
                    finish();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so LocationTracker2 does not keep pointing at this destroyed activity.
        LocationTracker2.activity = null;
    }
}
