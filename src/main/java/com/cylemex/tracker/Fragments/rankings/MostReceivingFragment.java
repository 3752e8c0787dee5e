/*
 * Ranks contacts by getDuration, highest first, and passes the tag mostreceivingFragment to the
 * adapter.
 */
package com.cylemex.tracker.Fragments.rankings;

import com.cylemex.tracker.Model.ContactStats;

/**
 * Ranks the numbers by longest received (incoming) talk time.
 */
public class MostReceivingFragment extends RankingFragment {
    @Override
    String tag() {
        return "mostreceivingFragment";
    }

    @Override
    long rankOf(ContactStats contact) {
        return contact.getDuration();
    }
}
