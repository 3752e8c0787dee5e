/*
 * Ranks contacts by the number of entries in their call history, highest first, under the tag
 * mostcontactFragment.
 */
package com.cylemex.tracker.Fragments.rankings;

import com.cylemex.tracker.Model.ContactStats;

/**
 * Ranks the numbers by most calls.
 */
public class MostContactFragment extends RankingFragment {
    @Override
    String tag() {
        return "mostcontactFragment";
    }

    @Override
    long rankOf(ContactStats contact) {
        return contact.getCallHistory().size();
    }
}
