/*
 * Builds and shows a new AlertDialog on each showRateDialog call, so calling it twice shows two
 * dialogs.
 */
package com.cylemex.tracker.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.cylemex.tracker.MainActivity;

/**
 * Asks the user to rate the app: Rate opens the store page as the drawer's Rate does, Later closes the dialog.
 */
public class RateDialog {
    private final MainActivity activity;

    public RateDialog(MainActivity activity) {
        this.activity = activity;
    }

    public void showRateDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity given to the constructor both hosts the dialog and handles
                        // Rate, so it must still be running when the button is tapped.
                        activity.rateApp();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
