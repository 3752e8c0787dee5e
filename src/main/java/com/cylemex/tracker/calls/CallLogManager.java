/*
 * Reads the device call log through the Android content provider and turns each kept row into a
 * ContentItem with a label, a duration text and, where possible, details from a saved contact
 * list. The saved contacts are parsed from JSON in preferences once, in the constructor, and each
 * kept row is normalised by parseNumber and then looked up by matchContact against that list.
 * queryCallLogsByNumber filters by call type or by number and, except for the number query, folds
 * runs of the same number together with groupByNumber. getCallLogs filters by a date range from
 * getDateRange and refills the public counters and duration totals as it reads. formatCallDate and
 * formatDuration are static display helpers.
 */
package com.cylemex.tracker.calls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.contact.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallLogManager {
    private final Context context;
    /**
     * Filled once in the constructor, so contacts saved to preferences later are not seen until a
     * new instance is created.
     */
    private final ArrayList<Contact> savedContacts;

    public CallLogManager(Context context) {
        this.context = context;
        // contactListType is a field initializer, and Java runs those before the constructor body,
        // so the type is ready when loadSavedContacts uses it.
        savedContacts = loadSavedContacts();
    }

    /**
     * Only getCallLogs resets and fills these; queryCallLogsByNumber leaves them untouched, so
     * they describe the last getCallLogs call.
     */
    public int incomingCount = 0, outgoingCount = 0, missedCount = 0, rejectedCount = 0;
    /**
     * Sums of the provider's DURATION column, which is in seconds; missed and rejected calls add
     * nothing.
     */
    public long incomingDuration = 0, outgoingDuration = 0;

    /**
     * Compares year and day-of-year with today and with yesterday. For example, a call at 21:05
     * yesterday gives "Yesterday 09:05 PM", because "hh" is the 12-hour clock.
     */
    public static String formatCallDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance();
        // The clone keeps now unchanged. add rolls across year ends, so a call on Dec 31 seen on
        // Jan 1 still matches the yesterday branch.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);
        String callDate = null;
        if( now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) ) {
            callDate = "Today " + DateFormat.format("hh:mm a", cal);
        } else if( yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) ) {
            callDate = "Yesterday " + DateFormat.format("hh:mm a", cal);
        } else if(now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            // Older calls from the current year show month name and day, such as "March 05 02:30
            // PM". Earlier years also get the year.
            callDate = DateFormat.format("MMMM dd hh:mm a", cal).toString();
        } else {
            callDate = DateFormat.format("MMMM dd yyyy hh:mm a", cal).toString();
        }
        return callDate;
    }

    /**
     * Getting duration in milliseconds
     * Converting to hours, minutes, seconds
     */
    public static String formatDuration(long duration) {
        // Zero or negative values are rejected, so both callers check duration > 0 before calling
        // and write "0 Sec" otherwise.
        if ( duration < 1) {
            throw new IllegalArgumentException(
                    "Duration must be greater than zero!");
        }

        // Each unit is subtracted before the next is taken. For example, 3,725,000 ms gives 1
        // hour, leaving 125,000 ms, which gives 2 minutes, leaving 5,000 ms, which gives "1h 2m
        // 5s".
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        // Zero hours and zero minutes are left out, but seconds are always written, so 45,000 ms
        // gives "45s". Any remainder below a second is dropped.
        StringBuilder sb = new StringBuilder(64);
        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");
        }
        sb.append(seconds);
        sb.append("s");

        return (sb.toString());
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds Contact
     * objects instead of untyped maps.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();

    /**************************************************
     * Loading the saved contacts list stored as JSON in the preferences
     **************************************************/
    private ArrayList<Contact> loadSavedContacts() {
        ArrayList<Contact> arrayList;
        try {
            // An empty preference string gives an empty list, and any parse exception is caught
            // below, so building a manager does not fail on bad saved data.
            if (!PreferenceManager.getContactListData().equals("")) {
                Gson gson = new Gson();
                arrayList = gson.fromJson(PreferenceManager.getContactListData(), contactListType);
            } else arrayList = new ArrayList<>();

        } catch (Exception e) {
            arrayList = new ArrayList<>();
        }
        return arrayList;
    }

    /******************************************
     * Fetching Call Logs filtered by call type, or by number when queryType is 815.
     * Results are grouped by number, except for the query by number.
     ******************************************/
    @SuppressLint("MissingPermission")
    public ArrayList<ContentItem> queryCallLogsByNumber(int queryType, String number) {
        ArrayList<ContentItem> logList = new ArrayList<ContentItem>();
        ArrayList<ContentItem> groupDataList = new ArrayList<ContentItem>();
        Cursor cursor = null;
        String selection = null;

        // 609, 672 and 874 filter by outgoing, incoming and missed type, and 815 filters by
        // number. Any other value, 671 included, leaves selection null, so every row is read.
        switch (queryType) {
            case 609:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case 672:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case 874:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            case 815:
                selection = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
        }
        try {
            if (queryType == 815) {
                // The leading "%" makes LIKE match numbers that end with the given text, so
                // "9876543210" also matches "+919876543210". The value is bound as an argument,
                // not joined into the SQL.
                number = "%" + number;
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection,
                        new String[]{"" + number}, CallLog.Calls.DATE + " DESC");
            } else {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, CallLog.Calls.DATE + " DESC");
            }

            // Column indices are looked up once, before the loop.
            int number_i = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type_i = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date_i = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration_i = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int name_i = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int thumb_i = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int conNum_i = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            cursor.moveToFirst();

            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());

            // An empty cursor skips the loop, and grouping then returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    ContentItem callItem = new ContentItem(context);
                    System.out.println(">>>> logs cursor call type:::::" + queryType);
                    // 671 skips calls that have a cached contact name
                    if (queryType != 671 || cursor.getString(name_i) == null) {
                        callItem.setName(cursor.getString(name_i));
                        callItem.setDescription(cursor.getString(number_i));
                        callItem.setUrl(cursor.getString(conNum_i));
                        callItem.setTimestamp(cursor.getLong(date_i));

                        // Provider durations are in seconds; they are multiplied by 1000 below
                        // because formatDuration works in milliseconds.
                        final long duration = cursor.getLong(duration_i);

                        String callType = "";
                        // Here rejected calls are labelled "Missed", while getCallLogs gives them
                        // an empty label. Types not listed keep "".
                        switch (cursor.getInt(type_i)) {
                            case CallLog.Calls.INCOMING_TYPE:
                                callType = "Incoming";
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                callType = "Outgoing";
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                callType = "Missed";
                                break;
                            case CallLog.Calls.REJECTED_TYPE:
                                callType = "Missed";
                                break;
                        }
                        callItem.setLabel(callType);
                        callItem.setDuration(duration);

                        // "exceptions" stays only if reading the photo column throws. matchContact
                        // may still replace the thumbnail with the saved contact's.
                        String thumbnail = "exceptions";
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                thumbnail = cursor.getString(thumb_i);
                            else
                                thumbnail = "";
                        } catch (Exception e) {
                            // keeps the "exceptions" placeholder
                        }
                        callItem.setThumbnail(thumbnail);
                        // Zero durations get the fixed text "0 Sec", which avoids the exception
                        // formatDuration throws for values below 1.
                        if (duration > 0)
                            callItem.setMimeType("" + formatDuration(duration * 1000));
                        else
                            callItem.setMimeType("" + "0 Sec");

                        // parseNumber overwrites the description with the normalised digits and
                        // sets the country code, so grouping below compares normalised numbers,
                        // not raw ones. A null number makes parseNumber throw, which ends the read
                        // and returns the empty list from the start of the method.
                        matchContact(callItem, callItem.getDescription());
                        logList.add(callItem);
                    }
                } while (cursor.moveToNext());
            }
            // Runs only after the loop ends. If anything threw earlier, the empty list created at
            // the start is what gets returned.
            groupDataList = queryType != 815 ? groupByNumber(logList) : logList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupDataList;
    }


    /**
     * Tries two lookups: first the parsed number with its parsed country code, then the same
     * number with the default code from preferences. On a match, the saved contact's id, country
     * code, thumbnail and name replace the values from the call log. With no match, the item keeps
     * what parseNumber set.
     */
    private void matchContact(ContentItem callItem, String phone) {
        parseNumber(callItem, phone);
        Contact model = new Contact();
        model.setNumber(callItem.getDescription());
        model.setCountryCode(callItem.getCountryCode());
        // contains and indexOf both use Contact.equals on the number and country code set on
        // model.
        if (savedContacts.contains(model)) {
            if (savedContacts.indexOf(model) != -1) {
                // Takes the first equal entry, so with duplicate saved contacts the earliest one
                // in the list wins.
                int a = savedContacts.indexOf(model);
                callItem.setSavedContact(true);
                callItem.setContactId(savedContacts.get(a).getContactId());
                callItem.setCountryCode(savedContacts.get(a).getCountryCode());
                callItem.setThumbnail(savedContacts.get(a).getThumbnail());
                callItem.setName(savedContacts.get(a).getName());
            }
        } else {
            // The fallback lets a number that was parsed with another code still match a contact
            // saved under the default code.
            model.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (savedContacts.contains(model)) {
                if (savedContacts.indexOf(model) != -1) {
                    int a = savedContacts.indexOf(model);
                    callItem.setSavedContact(true);
                    callItem.setContactId(savedContacts.get(a).getContactId());
                    callItem.setCountryCode(savedContacts.get(a).getCountryCode());
                    callItem.setThumbnail(savedContacts.get(a).getThumbnail());
                    callItem.setName(savedContacts.get(a).getName());
                }
            }
        }
    }

    /**
     * Normalises a raw call-log number into description digits plus a country code on callItem. The
     * phone must be non-null because startsWith is called on it. One leading "0" is stripped, then
     * a leading "+0".
     */
    private void parseNumber(ContentItem callItem, String phone) {
        if (phone.startsWith("0"))
            phone = phone.substring(1, phone.length());
        if (phone.startsWith("+0"))
            phone = phone.substring(2, phone.length());
        // A "+" prefix carries its own country code, so libphonenumber can parse it with an empty
        // region. For example, "+919876543210" gives code "91" and description "9876543210".
        if (phone.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber1 = null;
            try {
                phoneNumber1 = phoneUtil.parse(phone.trim(), "");
                String code = String.valueOf(phoneNumber1.getCountryCode());
                callItem.setDescription(("" + phoneNumber1.getNationalNumber()).replaceAll("[^0-9]", ""));
                callItem.setCountryCode(code);
            } catch (NumberParseException e) {
                // If parsing fails, the stripped raw text is kept as the description, paired with
                // the default country code.
                System.err.println("NumberParseException was thrown: " + e.toString());
                callItem.setDescription("" + phone);
                callItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (phone.startsWith(PreferenceManager.getDefaultCountryCode())) {
            String string = phone.replaceAll("[^0-9]", "");
            // For these codes, the code is split off only when the digit string is longer than a
            // set length. With default "91", "919876543210" has 12 digits, more than 10, so it
            // gives code "91" and "9876543210". The 10-digit "9123456789" is kept whole, with the
            // default code.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (string.length() > 10) {
                    String subCode = string.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String subString = string.substring(PreferenceManager.getDefaultCountryCode().length(), string.length());
                    callItem.setCountryCode(subCode);
                    callItem.setDescription(subString);
                } else {
                    callItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callItem.setDescription(string);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                // Same rule for "95", with a limit of 8 digits.
                if (string.length() > 8) {
                    String subCode = string.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String subString = string.substring(PreferenceManager.getDefaultCountryCode().length(), string.length());
                    callItem.setCountryCode(subCode);
                    callItem.setDescription(subString);
                } else {
                    callItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callItem.setDescription(string);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                // Same rule for "298", with a limit of 5 digits.
                if (string.length() > 5) {
                    String subCode = string.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String subString = string.substring(PreferenceManager.getDefaultCountryCode().length(), string.length());
                    callItem.setCountryCode(subCode);
                    callItem.setDescription(subString);
                } else {
                    callItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callItem.setDescription(string);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                // Same rule for "233", with a limit of 9 digits.
                if (string.length() > 9) {
                    String subCode = string.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String subString = string.substring(PreferenceManager.getDefaultCountryCode().length(), string.length());
                    callItem.setCountryCode(subCode);
                    callItem.setDescription(subString);
                } else {
                    callItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callItem.setDescription(string);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                // Same rule for "39", with a limit of 10 digits.
                if (string.length() > 10) {
                    String subCode = string.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String subString = string.substring(PreferenceManager.getDefaultCountryCode().length(), string.length());
                    callItem.setCountryCode(subCode);
                    callItem.setDescription(subString);
                } else {
                    callItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callItem.setDescription(string);
                }
            } else {
                // For any other default code, the leading code digits are always split off,
                // whatever the length.
                String subCode = string.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String subString = string.substring(PreferenceManager.getDefaultCountryCode().length(), string.length());
                callItem.setCountryCode(subCode);
                callItem.setDescription(subString);
            }
        } else {
            // Numbers with no "+" and no default-code prefix keep only their digits, so "98765
            // 43210" becomes "9876543210", paired with the default code.
            callItem.setDescription(("" + phone).replaceAll("[^0-9]", ""));
            callItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    /**
     * Groups only consecutive items whose descriptions match, ignoring case, not every item with
     * that number. With date-descending input A, A, B, A, the output is A with two labels, then B,
     * then A. The first item of each run is kept, and its tags collect the labels of the run in
     * order.
     */
    private ArrayList<ContentItem> groupByNumber(ArrayList<ContentItem> logList) {
        ArrayList<ContentItem> groupDataList = new ArrayList<ContentItem>();
        // Starts empty, so the first item with a non-empty description always opens a group.
        String key = "";
        int groupStart = 0;
        for (int i = 0; i < logList.size(); i++) {
            if (!key.equalsIgnoreCase(logList.get(i).getDescription())) {
                key = logList.get(i).getDescription();
                ContentItem entry = logList.get(i);
                ArrayList<String> groupLabels = new ArrayList<String>();
                groupLabels.add(entry.getLabel());
                entry.setTags(groupLabels);
                groupDataList.add(entry);
                groupStart = i;
            } else {
                // groupStart points at the item that opened the current run, whose tags list was
                // created when the run began.
                ContentItem obj = logList.get(groupStart);

                if (obj != null) {
                    obj.getTags().add(logList.get(i).getLabel());
                }
            }
        }
        return groupDataList;
    }

    /**
     * 101 : Today
     * 102 : Yesterday
     * 103 : From the start of the current week
     * 104 : From the first day of the current month
     * 105 : From the first day of the month set to -1
     * 106 : Last 24 Hours
     * 107 : Last 7 Days
     * 108 : Last 30 Days
     * Anything else : Today
     *
     * @return start and end time in milliseconds, or null on failure
     */
    public String[] getDateRange(int presetDate) {
        try {
            String startDate = null, endDate = null;
            // cal holds the current moment and is only read; calendar is the one changed to build
            // the bounds.
            Calendar cal = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();

            switch (presetDate) {
                case 101:
                    //Today
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    break;
                case 102:
                    //Yesterday
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 1, 0, 0, 0);
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 1, 23, 59, 59);
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    break;
                case 103:
                    //This week, from the first day of the week where the phone is set
                    calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    // Adds 7 days to the first day of the week, so the range runs up to the end of
                    // the next week's first day. A week starting Sunday the 3rd ends on Sunday the
                    // 10th at 23:59:59.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 7, 23, 59, 59);
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    break;
                case 104:
                    //This month
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    // The end bound is the month's last day, at 23:59:59.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    break;
                case 105:
                    // Last month: the month before the current one
                    calendar.add(Calendar.MONTH, -1);
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    // getActualMaximum reads the length of the month calendar now holds, so
                    // February gives 28 or 29.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    break;
                case 106:
                    // Last 24 Hours
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    // Subtracting 24 from the hour is normalised by the lenient Calendar to the
                    // same clock time on the previous day.
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY) - 24, cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    break;
                case 107:
                    // Last 7 Days
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    // Starts at midnight seven days back, so the range covers the rest of that day
                    // too. At 15:00 on the 10th, it starts at 00:00 on the 3rd.
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 7, 0, 0, 0);
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    break;
                case 108:
                    // Last 30 Days
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    // Same pattern as above, starting at midnight 30 days back.
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 30, 0, 0, 0);
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    break;
                default:
                    //Today
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
                    startDate = String.valueOf(calendar.getTimeInMillis());
                    calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
                    endDate = String.valueOf(calendar.getTimeInMillis());
                    break;
            }
            // The bounds are strings because getCallLogs passes this array straight in as query
            // selection arguments.
            String[] timeArray = new String[2];
            timeArray[0] = startDate;
            timeArray[1] = endDate;

            // Every case sets both bounds, so parseLong gets a value here. An exception anywhere
            // in the method makes it return null.
            Log.d("LogsManager", "sortingCallTime: Start :- " + CommunicationUtils.formatDateTime(Long.parseLong(startDate)) + "\n");
            Log.d("LogsManager", "sortingCallTime: End :- " + CommunicationUtils.formatDateTime(Long.parseLong(endDate)));

            return timeArray;
        } catch (Exception e) {
            // falls through to null
        }

        return null;
    }
    /**
     * Queries Android Call Logs provider and returns the details in ArrayList,
     * updating the call counters and durations on the way
     *
     * @return logList
     */
    @SuppressLint("MissingPermission")
    public ArrayList<ContentItem> getCallLogs(int type, int presetDate) {
        ArrayList<ContentItem> logList = new ArrayList<ContentItem>();

        switch (type) {
            case 609:
            case 814:
            case 874:
            default:
                break;
        }

        Cursor cursor = null;
        try {
            // 109 reads the whole call log with no date filter, and getDateRange is not called.
            if (presetDate == 109) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            } else {
                String[] timeArray = getDateRange(presetDate);
                // BETWEEN includes both ends, so calls at exactly the start or end millisecond are
                // kept.
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.DATE + " BETWEEN ? AND ?", timeArray, CallLog.Calls.DATE + " DESC");
            }

            int number_i = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type_i = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date_i = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration_i = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int name_i = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int thumb_i = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int conNum_i = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            // The counters are reset before the loop, so they count only the rows this call reads.
            incomingCount = 0;
            outgoingCount = 0;
            missedCount = 0;
            rejectedCount = 0;
            incomingDuration = 0;
            outgoingDuration = 0;

            // A fresh cursor sits before the first row, so moveToNext alone visits every row, and
            // an empty result adds nothing.
            while (cursor.moveToNext()) {
                ContentItem callItem = new ContentItem(context);
                // 671 skips calls that have a cached contact name
                if (type != 671 || cursor.getString(name_i) == null) {
                    callItem.setName(cursor.getString(name_i));
                    callItem.setDescription(cursor.getString(number_i));
                    callItem.setUrl(cursor.getString(conNum_i));
                    callItem.setTimestamp(cursor.getLong(date_i));
                    final long duration = cursor.getLong(duration_i);
                    String callType = "";
                    switch (cursor.getInt(type_i)) {
                        case CallLog.Calls.INCOMING_TYPE:
                            callType = "Incoming";
                            incomingCount++;
                            incomingDuration += duration;
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            callType = "Outgoing";
                            outgoingCount++;
                            outgoingDuration += duration;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            missedCount++;
                            callType = "Missed";
                            break;
                        // Rejected calls are counted but keep an empty label here, unlike in
                        // queryCallLogsByNumber.
                        case CallLog.Calls.REJECTED_TYPE:
                            rejectedCount++;
                            break;
                    }
                    callItem.setLabel(callType);
                    callItem.setDuration(duration);
                    String thumbnail = "exceptions";

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            thumbnail = cursor.getString(thumb_i);
                        else
                            thumbnail = "";
                    } catch (Exception e) {
                        // keeps the "exceptions" placeholder
                    }
                    callItem.setThumbnail(thumbnail);
                    if (duration > 0)
                        callItem.setMimeType("" + formatDuration(duration * 1000));
                    else
                        callItem.setMimeType("" + "0 Sec");

                    // The same normalisation and contact lookup as in queryCallLogsByNumber, but
                    // with no grouping, so each kept row gives one item.
                    matchContact(callItem, callItem.getDescription());
                    logList.add(callItem);
                }

            }
        } catch (Exception e) {
            // An exception part-way through leaves logList and the counters holding the rows read
            // before it, and those are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return logList;

    }

}
