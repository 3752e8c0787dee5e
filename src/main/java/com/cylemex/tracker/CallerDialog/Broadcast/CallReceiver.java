/*
 * Turns call events from PhoneCallReceiver into UI actions. When an incoming or outgoing call
 * starts, the shared caller dialog held in PreferenceManager is dismissed and then shown with the
 * normalized number, country code and start time. When either kind of call ends, a broadcast with
 * action "emojiCallBroadcast" is sent, and a missed call does nothing.
 */
package com.cylemex.tracker.CallerDialog.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.cylemex.tracker.Utils.PreferenceManager;

import java.util.Date;

public class CallReceiver extends PhoneCallReceiver {

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) {
        saveCall(number, countryCode, start);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) {
        saveCall(number, countryCode, start);
    }

    /**
     * Both start hooks come here, so incoming and outgoing calls are shown the same way;
     * dismissing first closes whatever the shared dialog is showing before it shows the new call.
     */
    private void saveCall(String number, String countryCode, Date start) {
        if (PreferenceManager.callerDialog != null) {
            PreferenceManager.callerDialog.dismiss();
        }
        PreferenceManager.callerDialog.showIncomingCall(number, countryCode, start);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));

    }

    @Override
    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {

    }
}
