/*
 * Passes the context and orientation straight to DividerItemDecoration, so it draws the library's
 * default divider with no changes.
 */
package com.cylemex.tracker.Utils;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The divider line drawn between the rows of the app's lists.
 */
public class ListDividerDecoration extends DividerItemDecoration {
    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
