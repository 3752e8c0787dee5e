/*
 * Ranks contacts by the value of getLastTime, highest first, and tags the adapter with
 * mosttalkingFragment.
 */
package com.cylemex.tracker.Fragments.rankings;

import com.cylemex.tracker.Model.ContactStats;

/**
 * Ranks the numbers by longest talk time.
 */
public class MostTalkingFragment extends RankingFragment {
    @Override
    String tag() {
        return "mosttalkingFragment";
    }

    @Override
    long rankOf(ContactStats contact) {
        return contact.getLastTime();
    }
}
