/*
 * Receives system call broadcasts and turns them into start, end and missed-call hooks that
 * subclasses override. A new outgoing call fires the outgoing-start hook directly; a phone state
 * change has its state string mapped to a TelephonyManager CALL_STATE value, which is then fed to
 * updateCallState to work out which transition happened. normalizeNumber splits each raw number
 * into a country code and a digits-only number by writing the fields that the hooks then read.
 * Last state, direction, number and start time are static, so they are shared by every instance
 * and carry from one broadcast to the next, while countryCode is per instance.
 */
package com.cylemex.tracker.CallerDialog.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cylemex.tracker.Utils.PreferenceManager;

import java.util.Date;

public class PhoneCallReceiver extends BroadcastReceiver {
    /**
     * Starts at IDLE, so the first RINGING or OFFHOOK seen counts as a change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Set true on RINGING and false when OFFHOOK follows a non-ringing state; read on IDLE to
     * choose between the incoming and outgoing end hooks.
     */
    private static boolean isIncoming;
    private static String phoneNumber;
    private String countryCode = "";
    private static Date callStartTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        // The dialed number comes in EXTRA_PHONE_NUMBER, and the start hook is called directly
        // rather than through updateCallState, so this branch leaves lastState unchanged.
        if (intentAction.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            phoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
            Log.d("PhoneCallReceiver", "onReceive: NEW_OUTGOING_CALL :- " + phoneNumber);
            System.out.println(">>> number is::::" + phoneNumber);
            // A number containing * or # ends handling here, with no hook and no state change.
            if (phoneNumber != null) {
                if (phoneNumber.contains("*") || phoneNumber.contains("#")) {
                    return;
                }
            }
            // normalizeNumber returns nothing; it overwrites phoneNumber and countryCode, and the
            // hook below reads both fields.
            normalizeNumber(phoneNumber);
            callStartTime = new Date();
            onOutgoingCallStarted(context, phoneNumber, countryCode, callStartTime);
            Log.d("PhoneCallReceiver", "onCallStateChanged: Outgoing Call Started " + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
        } else {


            // Any other action is treated as a phone state change; an exception anywhere in it,
            // such as a missing state extra, is caught and printed, so that broadcast fires no
            // hook.
            try {
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String extraNumber = "";
                // Read in its own try so that a failure here still leaves the state to be
                // processed, with extraNumber empty.
                try {
                    extraNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                } catch (Exception ignored) {

                }
                Log.d("PhoneCallReceiver", "onReceive: EXTRA_INCOMING_NUMBER :- " + extraNumber);
                System.out.println(">>> number is::::" + extraNumber);
                if (extraNumber != null) {
                    if (extraNumber.contains("*") || extraNumber.contains("#")) {
                        return;
                    }
                }
                // This sets phoneNumber, which is what is passed on below instead of extraNumber. The
                // end of a call often comes without a number; the state change still counts.
                if (extraNumber != null) {
                    normalizeNumber(extraNumber);
                }
                // An unrecognized state string leaves 0, the value of CALL_STATE_IDLE, so it is
                // handled as idle.
                int tempState = 0;
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    tempState = TelephonyManager.CALL_STATE_IDLE;
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    tempState = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    tempState = TelephonyManager.CALL_STATE_RINGING;
                }
                // phoneNumber is passed rather than extraNumber, so a broadcast without a number
                // reuses the number stored from an earlier one.
                updateCallState(context, tempState, phoneNumber);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Example: "+1 650-555-0100" parses to countryCode "1" and phoneNumber "6505550100"; "(020)
     * 555-0100" has no plus, so it gets the default country code and phoneNumber "0205550100". If
     * parsing fails, phoneNumber is the raw string and countryCode keeps its earlier value.
     */
    private void normalizeNumber(String extraNumber) {
        if (extraNumber.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber phoneNumberProto = PhoneNumberUtil.getInstance().parse(extraNumber.trim(), "");
                countryCode = String.valueOf(phoneNumberProto.getCountryCode());
                try {
                    // getNationalNumber returns a long, so the text holds only digits and any
                    // leading zero of the national number is lost.
                    phoneNumber = String.valueOf(phoneNumberProto.getNationalNumber()).replaceAll("[^0-9]", "");
                } catch (Exception ex) {
                    phoneNumber = String.valueOf(phoneNumberProto.getNationalNumber());
                }
            } catch (Exception ex) {
                phoneNumber = extraNumber;
            }
        } else {
            countryCode = PreferenceManager.getDefaultCountryCode();
            phoneNumber = extraNumber.replaceAll("[^0-9]", "");
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) {
    }

    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) {
    }

    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
    }

    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {
    }


    // Derived classes should not need to override this method
    public void updateCallState(Context context, int state, String _phoneNumber) {
        // lastState is updated only at the end, so each transition fires its hook once even when
        // the same state is broadcast several times.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }
        // Traces: answered incoming goes IDLE to RINGING (incoming start), RINGING to OFFHOOK
        // (nothing), OFFHOOK to IDLE (incoming end); outgoing goes IDLE to OFFHOOK (outgoing
        // start), OFFHOOK to IDLE (outgoing end); unanswered goes RINGING to IDLE (missed).
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                // This is the ring time, and it is the start value that the incoming-end and
                // missed hooks receive later.
                callStartTime = new Date();
                phoneNumber = _phoneNumber;
                onIncomingCallStarted(context, _phoneNumber, countryCode, callStartTime);
                Log.d("PhoneCallReceiver", "onCallStateChanged: Incoming Call Started " + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, phoneNumber, countryCode, callStartTime);
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Outgoing Call Started " + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, phoneNumber, countryCode, callStartTime);
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Miss call" + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
                } else if (isIncoming) {
                    onIncomingCallEnded(context, phoneNumber, countryCode, callStartTime, new Date());
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Incoming " + phoneNumber + " Call time " + callStartTime);
                } else {
                    onOutgoingCallEnded(context, phoneNumber, countryCode, callStartTime, new Date());
                    Log.d("PhoneCallReceiver", "onCallStateChanged: outgoing " + phoneNumber + " Call time " + callStartTime + " Date " + new Date());
                }
                break;
        }
        // Recorded after the switch so that the cases above compare against the previous state.
        lastState = state;
    }
}
