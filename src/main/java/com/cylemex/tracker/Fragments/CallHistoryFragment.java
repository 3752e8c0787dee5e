package com.cylemex.tracker.Fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.AdPlacementHelper;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.ListDividerDecoration;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.adapters.CallHistoryAdapter;
import com.cylemex.tracker.calls.CallLogManager;
import com.cylemex.tracker.calls.ContentItem;

import java.util.ArrayList;

/**
 * Lists a day header before each day's call entries and fills in rows one at a time from a
 * background loader, so the list grows while it is on screen.
 */
public class CallHistoryFragment extends Fragment {
    public static Handler refreshHandler;
    private View rootView;
    private RecyclerView logsRecycler;
    private CallLogLoader loadTask;
    private int adapterMode;
    private boolean showHeaders;
    private SwipeRefreshLayout swipeRefresh;
    private CallHistoryAdapter logAdapter;
    private boolean forceRefresh = false;
    private Context context;
    private MainActivity activity;
    LinearLayout emptyLayout;
    ArrayList<ContentItem> callLogs;
    public static String serviceKey="YOUR_SERVICE_KEY";
    public static String serviceUser="YOUR_SERVICE_USER";
    private AdManager adManager;
    private AdPlacementHelper featureChecker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context != null)
            activity = (MainActivity) context;
    }

    public CallHistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.callhistoryfragment, container, false);

        context = getActivity();
        activity = (MainActivity) context;
        featureChecker = new AdPlacementHelper(getContext());
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.callHistory);
        adManager = AdManager.getInstance(getContext());
        setupRecyclerView();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The preference counter is keyed by the listener's class name; reset() runs only
                // on a refresh that finds the counter still at 0, and every refresh then
                // increments it.
                if(PreferenceManager.getPreferenceInt(getClass().getSimpleName())==0) {
                    adManager.reset();
                }
                PreferenceManager.putPreferenceInt(getClass().getSimpleName(), PreferenceManager.getPreferenceInt(getClass().getSimpleName()) + 1);
                loadCallLogs(forceRefresh);
            }
        });
        // forceRefresh stays false until a message on refreshHandler changes it, so the first load
        // never shows all logs.
        loadCallLogs(forceRefresh);
        // Static, so whichever view was created last receives the messages. message.obj must be a
        // Boolean: any other type fails the cast, and null fails on unboxing.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Keeping the flag in the field means later swipe refreshes reuse the last
                // requested mode.
                forceRefresh = (Boolean) message.obj;
                loadCallLogs(forceRefresh);
                super.handleMessage(message);
            }
        };
        adManager = AdManager.getInstance(getContext());
        return rootView;
    }


    private void setupRecyclerView() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);

        logsRecycler = (RecyclerView) rootView.findViewById(R.id.logsRecyclerView);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ListDividerDecoration dividerBorder = new ListDividerDecoration(logsRecycler.getContext(), LinearLayoutManager.VERTICAL);
        logsRecycler.addItemDecoration(dividerBorder);
        logsRecycler.setLayoutManager(linearLayoutManager);

        callLogs = new ArrayList<>();
        logAdapter = new CallHistoryAdapter(context, adapterMode, callLogs);
        logAdapter.setExpanded(showHeaders);
        logsRecycler.setAdapter(logAdapter);

    }

    /**
     * Only one loader may fill callLogs at a time. The running one is cancelled first, and it
     * clears the list itself when it sees the cancellation.
     */
    private void loadCallLogs(boolean showAllLogs) {
        try {
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println(">>> Starting task....load contacts.....");
        loadTask = new CallLogLoader(showAllLogs);


        if (loadTask != null) {
            // Runs on the thread pool so the loader does not wait behind other AsyncTasks on the
            // default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                loadTask.execute();
        }
    }

    /**
     * Builds CallHistoryFragment.this.callLogs from the background thread, each row added on the UI
     * thread while the task is not cancelled. doInBackground always returns null, so onPostExecute
     * works from the field and ignores its argument.
     */
    public class CallLogLoader extends AsyncTask<Void, Void, ArrayList<ContentItem>> {
        CallLogManager logReader;
        boolean showAll = false;
        boolean wasBroken = false;

        public CallLogLoader(boolean showAllLogs) {
            showAll = showAllLogs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            logReader = new CallLogManager(activity);
            emptyLayout.setVisibility(View.GONE);
            try {
                // The old list is replaced with a new one rather than cleared, and the adapter is
                // given the new one before any rows are added.
                if (callLogs != null && callLogs.size() > 0) {
                    callLogs = new ArrayList<ContentItem>();
                    logAdapter.setRecords(callLogs);
                    swipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<ContentItem> doInBackground(Void... params) {

            System.out.println(">>> doInBackground:::::running...");
            String lastDate = "";

            ArrayList<ContentItem> callLogs = logReader.queryCallLogsByNumber(showAll ? 671 : 814, "");
            System.out.println(">>> doInBackground:::::running...000");

            if (callLogs != null) {

                if (callLogs.size() > 0) {
                    // order alternates 0/1 for each day group. k counts the groups started so far.
                    // count counts the entries in the current group. groupCount is k plus the
                    // previous group's size. Example: the first header gets 0. After 3 entries,
                    // the second gets 1+3=4. After 12 more, the third gets 2+12=14.
                    int order = -1, k = 0, count = 0, groupCount = 0;
                    for (int i = 0; i < callLogs.size(); i++) {

                        // Cancellation is checked once per entry. wasBroken tells onPostExecute to
                        // skip its work for this run.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + CallHistoryFragment.this.callLogs.size());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A newer loader has already started its own list; that one stays.
                                    if (loadTask == CallLogLoader.this) {
                                        CallHistoryFragment.this.callLogs = new ArrayList<ContentItem>();
                                        logAdapter.setRecords(CallHistoryFragment.this.callLogs);
                                    }
                                }
                            });
                            wasBroken = true;
                            return null;
                        }

                        ContentItem rawData = callLogs.get(i);
                        String date = CommunicationUtils.formatRelativeDay(rawData.getTimestamp(), "MMM dd, yyyy");

                        // a new day starts a new group with its own date header
                        if (!TextUtils.equals(lastDate, date)) {
                            order++;
                            order = order % 2;
                            groupCount = k + count;
                            k++;
                            // A group of 10 or more entries is followed by a placeholder row, but
                            // only when ads are enabled. The placeholder goes in before the next
                            // header.
                            if (count >= 10) {
                                if(featureChecker.isAdEnabled()){
                                addLoadingHeader();
                                }
                            }

                            try {
                                // A header is a clone of the day's first entry, with the date as
                                // its name. favorite=true is what marks it as a header, and
                                // priority and count carry the group's parity and offset.
                                final ContentItem header = (ContentItem) rawData.clone();
                                header.setName(date);
                                header.favorite = true;
                                header.priority = order;
                                header.count = groupCount;
                                count = 0;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isCancelled()) {
                                            return;
                                        }
                                        CallHistoryFragment.this.callLogs.add(header);
                                        logAdapter.notifyItemInserted(CallHistoryFragment.this.callLogs.size() - 1);
                                        swipeRefresh.setRefreshing(false);

                                    }
                                });

                                lastDate = date;
                                count = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If cloning fails, lastDate still moves on to the new date, so
                                // that day gets no header instead of retrying on every entry.
                                lastDate = date;
                            }
                        }

                        try {
                            final ContentItem contentItem = (ContentItem) rawData.clone();
                            try {
                                contentItem.setPath(CommunicationUtils.timeAgo(contentItem.getTimestamp()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            contentItem.setName(callLogs.get(i).getName());
                            contentItem.favorite = false;
                            contentItem.priority = order;
                            contentItem.count = groupCount;

                            System.out.println(">>> contact photo :::" + contentItem.getName() + ":::" + contentItem.getThumbnail());
                            // A null, empty or "exceptions" thumbnail falls back to a photo lookup
                            // keyed by the entry's description. The thumbnail is set to "" whether
                            // the lookup succeeds or throws.
                            if (contentItem.getThumbnail() == null || contentItem.getThumbnail().equalsIgnoreCase("exceptions") || contentItem.getThumbnail().equalsIgnoreCase("")) {
                                try {
                                    contentItem.setImageUri(getContactPhotoUri(callLogs.get(i).getDescription()));
                                    contentItem.setThumbnail("");
                                } catch (Exception e) {
                                    contentItem.setThumbnail("");
                                }
                            }
                            count++;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) {
                                        return;
                                    }
                                    CallHistoryFragment.this.callLogs.add(contentItem);
                                    logAdapter.notifyItemInserted(CallHistoryFragment.this.callLogs.size() - 1);
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty result and a null result both show the empty view.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> callLogs) {
            super.onPostExecute(callLogs);
            // A cancelled run already cleared the list from the UI thread; the flag is reset so
            // the task object ends in a consistent state.
            if (wasBroken) {
                System.out.println(">>>> loop is broken 111....." + CallHistoryFragment.this.callLogs.size());
                wasBroken = false;
                return;
            }
            // The item inserted at index 3 is an ad row: enabled, and visible so that
            // removeLoadingHeaders keeps it. The size check means at least 4 rows already exist.
            if (featureChecker.isAdEnabled()) {
                if (CallHistoryFragment.this.callLogs.size() > 3) {
                    if (CallHistoryFragment.this.callLogs != null && CallHistoryFragment.this.callLogs.size() > 3) {
                        ContentItem adRow = new ContentItem();
                        adRow.setEnabled(true);
                        adRow.visible = true;
                        CallHistoryFragment.this.callLogs.add(3, adRow);

                        logAdapter.notifyItemInserted(3);
                    }
                }
            }
            logAdapter.refreshPreferences();

            logAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            removeLoadingHeaders();
        }


        /**
         * Walks backwards so each removal does not shift the indices still to be checked.
         */
        private void removeLoadingHeaders() {


            for (int i = CallHistoryFragment.this.callLogs.size() - 1; i >= 0; i--) {
                if (CallHistoryFragment.this.callLogs.get(i).isEnabled() && !CallHistoryFragment.this.callLogs.get(i).isVisible()) {
                    CallHistoryFragment.this.callLogs.remove(i);
                    logAdapter.notifyItemRemoved(i);
                }

            }
        }

        /**
         * Called from doInBackground: the row is appended on the UI thread, where the adapter reads
         * the list, with its adapter call.
         */
        private void addLoadingHeader() {
            final ContentItem loadingRow = new ContentItem();
            loadingRow.setEnabled(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    CallHistoryFragment.this.callLogs.add(loadingRow);
                    logAdapter.notifyItemInserted(CallHistoryFragment.this.callLogs.size() - 1);
                    swipeRefresh.setRefreshing(false);

                }
            });

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the _ID of the last matching row, or "" when no contact matches. The number is
     * encoded so characters such as '+' or '#' stay inside the path segment.
     */
    public String lookupContactId(String number) {
        String contactId = "";
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }

    /**
     * Returns null when no contact matches the number or the contact has no photo data row.
     * Otherwise it returns the contact's photo directory URI.
     */
    public Uri getContactPhotoUri(String number) {
        String contactId = lookupContactId(number);
        if (contactId == null || contactId.equalsIgnoreCase(""))
            return null;
        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor;
        try {
            // contactId comes from the PhoneLookup _ID column; the same value must parse as a long
            // further down.
            cursor = contentResolver.query(Data.CONTENT_URI, null,
                    Data.CONTACT_ID
                            + "="
                            + contactId
                            + " AND "
                            + Data.MIMETYPE
                            + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            + "'", null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contactId));
        Uri photoUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        if (photoUri != null) {
            return photoUri;
        } else {
            return null;
        }
    }

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        // swallows the IndexOutOfBoundsException RecyclerView can throw while the data changes during layout
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }
}
