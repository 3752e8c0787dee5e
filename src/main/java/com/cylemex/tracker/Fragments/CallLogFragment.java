/*
 * Shows the call history for one contact as a vertical list on a profile screen. onCreateView
 * copies the contact's number, id, name and photo from the hosting UserProfileActivity, then
 * initViews binds the views and starts a CallLogTask for the number. The task builds its
 * CallLogManager on the main thread and queries the logs by number on a worker thread. Back on the
 * main thread it fills the list and shows or hides the no-data layout.
 */
package com.cylemex.tracker.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Activity.UserProfileActivity;
import com.cylemex.tracker.adapters.CallLogAdapter;
import com.cylemex.tracker.calls.CallLogManager;
import com.cylemex.tracker.calls.ContentItem;

import java.util.ArrayList;

public class CallLogFragment extends Fragment {

    private UserProfileActivity userProfileActivity;
    private RecyclerView callLogList;
    private TextView noDataText;
    private LinearLayout noDataLayout;

    private CallLogAdapter adapter;
    private String contactId = "", contactNumber = "", contactName = "", contactPhotoUri = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.user_profile_calllog_fragment, container, false);
        // The cast ties this fragment to UserProfileActivity, and any other host throws
        // ClassCastException. The four contact fields are read once per view, so later changes on
        // the activity show up only when the view is made again.
        userProfileActivity = (UserProfileActivity) getActivity();
        contactNumber = userProfileActivity.contactNumber;
        contactId = userProfileActivity.contactId;
        contactName = userProfileActivity.contactName;
        contactPhotoUri = userProfileActivity.contactPhotoUri;
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        callLogList = (RecyclerView) v.findViewById(R.id.userDetailCallLogRecycler);
        noDataLayout = (LinearLayout) v.findViewById(R.id.noDataLinear);
        noDataText = (TextView) v.findViewById(R.id.txtNoData);
        noDataText.setText("No Call Logs available for this contact.");
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogList.setLayoutManager(layoutManager);

        // A new task starts each time a view is made, and the query uses only the number.
        new CallLogTask(contactNumber).execute();
    }

    public class CallLogTask extends AsyncTask<Void, Void, ArrayList<ContentItem>> {

        CallLogManager loader;
        String phoneNumber = "";


        public CallLogTask(String number) {
            super();
            phoneNumber = number;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so loader is set before
            // the worker thread reads it.
            loader = new CallLogManager(getActivity());
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<ContentItem> doInBackground(Void... params) {
            // 815 and the number are passed unchanged to queryCallLogsByNumber, and the list it
            // returns is handed to onPostExecute.
            ArrayList<ContentItem> contentItemList = loader.queryCallLogsByNumber(815, phoneNumber);
            return contentItemList;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> contentItems) {
            super.onPostExecute(contentItems);
            System.out.println(">>>> logs data::::" + contentItems.size());
            // The first result creates the adapter, and later results replace its items. A later
            // result comes with a new view, whose list is given the same adapter.
            if (adapter == null) {
                adapter = new CallLogAdapter(getContext(), contentItems);
                callLogList.setAdapter(adapter);
            } else {
                adapter.setItems(contentItems);
                callLogList.setAdapter(adapter);
            }
            // An empty list shows the no-data layout with the message set in initViews, and one or
            // more items hide it.
            if (contentItems == null || contentItems.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);

            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        }
    }


}
