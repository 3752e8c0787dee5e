/*
 * Static helpers that turn epoch-millisecond timestamps into display strings, launch call, e-mail,
 * SMS and map intents, decide whether an incoming number should be rejected, and hang up the
 * active call. isBlockedNumber reads the blocked-contact JSON kept by PreferenceManager, so it
 * depends on PreferenceManager.onCreate having opened the preferences first. No state is kept
 * between calls; each method builds its own formatters and intents.
 */
package com.cylemex.tracker.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.Model.ContactDetail2;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommunicationUtils {

    /**
     * Millisecond spans behind timeAgo's thresholds: 60000 = 60 × 1000, 3600000 = 60 minutes,
     * 86400000 = 24 hours.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long HOUR_MILLIS = 3600000L;
    private static final long DAY_MILLIS = 86400000L;

    /**
     * Parses time as epoch milliseconds and formats it with the given SimpleDateFormat pattern in
     * the default locale. Returns null for null, blank, zero or negative input; a non-numeric
     * string throws NumberFormatException from Long.parseLong.
     */
    public static String formatTimestamp(String time, String format) {
        String date = null;
        if (time != null && time.trim().length() > 0) {
            long timestamp = Long.parseLong(time);
            if (timestamp > 0) {
                date = new SimpleDateFormat(format, Locale.getDefault()).format(new Date(Long.parseLong(time)));
            }
        }
        return date;
    }

    /**
     * Uses a fixed 24-hour pattern with the device's default time zone and locale; no input is
     * rejected, so 0 formats as the epoch.
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    @SuppressWarnings("deprecation")
    public static String formatRelativeDay(long msgtime, String format) {
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(msgtime);

        Calendar today = Calendar.getInstance();

        // Both day-of-year and year must match; comparing day-of-year alone would label the same
        // calendar day of an earlier year "Today".
        if (today.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == msg.get(Calendar.YEAR)) {
            return "Today";
        }
        // Stepping today back one day lets Calendar carry across month and year boundaries, so the
        // last day of the previous year still reads "Yesterday" on the first of January; any other
        // day falls to the Android DateFormat pattern passed in.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (today.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == msg.get(Calendar.YEAR)) {
            return "Yesterday";
        }
        else
            return DateFormat.format(format, msg).toString();
    }

    public static String timeAgo(long time) {
        // Values below 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms
        // before comparison.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = new Date().getTime();
        // Future and non-positive times give null rather than a string, so callers must handle
        // null.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Thresholds are tested in order: a diff of 45 minutes gives "45 mins ago", 70 minutes
        // falls in the 50–90 minute band and gives " 1 hr ago", and 130 minutes gives 130 / 60 = 2
        // by integer division, "2 hrs ago".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "1 min ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " mins ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return " 1 hr ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hrs ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            // Here diff lies between 24 and 48 hours, so dividing by a day gives 1 and the result
            // is "1 day ago".
            long d = diff / DAY_MILLIS;
            if (d == 0)
                return "yesterday";
            else if (d <= 7)
                return String.valueOf(d) + " day ago";
            else {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                return "" + format.format(calendar.getTime());
            }
        } else {
            // Beyond 48 hours whole days are counted, so 3.5 days gives "3 days ago"; from 8 days
            // on, the time is shown as day of month and short month name.
            long d = diff / DAY_MILLIS;
            if (d <= 7)
                return String.valueOf(d) + " days ago";
            else {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                return "" + format.format(calendar.getTime());
            }
        }
    }

    /**
     * ACTION_CALL dials at once; without the CALL_PHONE runtime permission the method returns
     * silently and nothing is started.
     */
    public static void callNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            return;
        context.startActivity(intent);
    }

    /**
     * Opens a chooser over mail apps with the address prefilled and empty subject and body; if no
     * app handles mailto, a short toast is shown instead.
     */
    public static void sendEmail(Context context, String email) {
        // The address is URI-encoded.
        String uriText = "mailto:" + Uri.encode(email);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriText));

        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        // start the selector to set a recipient
        try {

            context.startActivity(Intent.createChooser(intent, "Send email via..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String number) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // Uri.fromParts encodes the number as the scheme-specific part of an sms: URI; any
            // failure to start an activity is swallowed, so the user sees nothing.
            sendIntent.setData(Uri.fromParts("sms", number, null));
            context.startActivity(sendIntent);
        } catch (Exception e) {
        }
    }

    public static void openMap(Context context, String address) {
        try {
            // The free-text address is URI-encoded into the q parameter of a maps web URL that a
            // browser or maps app can open; failures are ignored.
            String map = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the number should be rejected, judged against the blocked-contact list
     * stored as JSON by PreferenceManager.
     */
    public static boolean isBlockedNumber(String number) {
        Type listType = new TypeToken<List<ContactDetail2>>() {
        }.getType();
        ArrayList<ContactDetail2> blockedContacts = null;
        // An empty stored string or JSON that fails to parse both yield an empty list, so the
        // answer is then false.
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedContacts = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockedContacts = new ArrayList<>();
            }
        } catch (Exception er) {
            blockedContacts = new ArrayList<>();
        }
        boolean shouldCallReject = false;
        // A probe carrying only the label is looked up with ContactDetail2's equals; a hit returns
        // true without checking any flags.
        ContactDetail2 contactDetail = new ContactDetail2();
        contactDetail.setLabel(number);
        if (!blockedContacts.contains(contactDetail)) {
            for (int i = 0; i < blockedContacts.size(); i++) {
                ContactDetail2 contact = blockedContacts.get(i);
                // Percent signs are stripped, so a stored %555% matches as plain 555. Blocked
                // entries match anywhere in the number (+15551234 contains 555); favorite,
                // non-blocked entries match only as a prefix, so +91 matches +919812345678.
                // Entries with neither flag never match, and the first match ends the loop.
                String label = contact.getLabel().replaceAll("%", "");
                if (contact.isBlocked()) {

                    if (number.contains(label)) {
                        shouldCallReject = true;
                        break;
                    }
                } else if (contact.isFavorite()) {

                    if (number.startsWith(label)) {
                        shouldCallReject = true;
                        break;
                    }
                }
            }
        } else
            shouldCallReject = true;

        return shouldCallReject;
    }


    // Ends the current call: from Android 9 through TelecomManager, below it through the hidden
    // ITelephony interface via reflection.
    public static void endCall(Context context) {
        try {
            // On Android 9 and above TelecomManager.endCall needs the ANSWER_PHONE_CALLS runtime
            // permission; a SecurityException lands in the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
                return;
            }
            Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            // The first nested class of ITelephony is taken as its Stub, whose static asInterface
            // turns the phone service binder into an object with an endCall method.
            Class<?> telephonyStubClass = telephonyClass.getClasses()[0];
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");

            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");

            // Get the getService method
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);

            Method fromBinder = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

            // A new local Binder is handed to ServiceManagerNative.asInterface, giving an object
            // on which getService("phone") is invoked to fetch the telephony binder.
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");


            Object serviceManagerObject = fromBinder.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getServiceMethod.invoke(serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);


            Object telephonyObject = serviceMethod.invoke(null, retbinder);
            Method telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);


        } catch (Exception e) {
            // Any reflection or permission failure is only logged, so the call stays connected and
            // the caller is not told.
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }
    }

}
