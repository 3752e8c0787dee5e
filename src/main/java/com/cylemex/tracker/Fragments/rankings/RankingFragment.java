/*
 * Subclasses supply only a tag and a ranking figure. showRanking copies the host activity's
 * contacts, sorts them by that figure in descending order and installs a fresh adapter. It runs
 * from onCreateView and from any message sent to handler. It returns early until the view exists,
 * the fragment is attached and the activity's loaded flag is set, so whichever of these comes last
 * fills the list.
 */
package com.cylemex.tracker.Fragments.rankings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylemex.tracker.Activity.MostContactActivity;
import com.cylemex.tracker.Model.ContactStats;
import com.cylemex.tracker.R;
import com.cylemex.tracker.adapters.TopContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One tab of the rankings. MostContactActivity messages handler once its contacts are summed up; the tab then lists
 * them in its own order through TopContactsAdapter with its tag. The load may finish before or after the view exists.
 */
public abstract class RankingFragment extends Fragment {
    /**
     * Bound to the main looper, so a message sent from a background thread still updates views on
     * the main thread. The message content is ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            showRanking();
        }
    };
    private RecyclerView rankingList;

    /** The adapter's tag for this tab. */
    abstract String tag();

    /** The figure that ranks a contact in this tab, highest first. */
    abstract long rankOf(ContactStats contact);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rankingList = (RecyclerView) inflater.inflate(R.layout.fragment_ranking, container, false);
        rankingList.setLayoutManager(new LinearLayoutManager(getContext()));
        showRanking();
        return rankingList;
    }

    private void showRanking() {
        // The host must be a MostContactActivity; any other activity makes this cast throw.
        MostContactActivity activity = (MostContactActivity) getActivity();
        if (rankingList == null || activity == null || !activity.loaded) {
            return;
        }
        // Sorting a copy leaves the activity's list, which all tabs share, in its own order.
        ArrayList<ContactStats> ranked = new ArrayList<>(activity.contacts);
        Collections.sort(ranked, new Comparator<ContactStats>() {
            @Override
            public int compare(ContactStats a, ContactStats b) {
                // Long.compare avoids the overflow that subtracting two longs could produce.
                return Long.compare(rankOf(b), rankOf(a));
            }
        });
        rankingList.setAdapter(new TopContactsAdapter(getContext(), ranked, tag()));
    }
}
