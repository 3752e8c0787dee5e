/*
 * Reads the device address book through the Android contacts provider and turns its rows into
 * Contact objects for the app's lists. syncContacts walks every contact in case-insensitive name
 * order and keeps the first phone number of each. splitPhoneNumber splits that number into a
 * country code and a subscriber key, and the kept and skipped contacts are stored as Gson JSON
 * through PreferenceManager. fetchFrequentContacts and getFavoriteContacts build lists from
 * starred or previously contacted entries; the latter merges data rows per contact id and sorts
 * them with ContactNameComparator. getEmails, getPhones and getAddresses return labelled,
 * de-duplicated details for one contact id, and an optional ContactFetchListener hears about each
 * loaded contact and the end of a run.
 */
package com.cylemex.tracker.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cylemex.tracker.Model.ContactDetail;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.database.NumberingPlanDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * An instance keeps the lists of its latest syncContacts run in fields, and getPhones overwrites
 * the public number, displayName and photoUri fields, so one instance carries state from call to
 * call; syncContacts is not synchronized, unlike the three detail getters.
 */
public class ContactFetcher {


    /**
     * Written by getPhones for each phone row it reads, so after it returns these hold that call's
     * last row; they keep their earlier values if no row was read.
     */
    public String number = "";
    public String displayName = "";
    public String photoUri = "";
    ArrayList<Contact> contactList;
    /**
     * Gson Type for List<Contact>; the anonymous TypeToken subclass keeps the generic element
     * type, which a plain List.class would lose.
     */
    Type listType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Holds the digit-only numbers met so far in one syncContacts call; a number met again goes to
     * skippedContacts.
     */
    ArrayList<String> seenNumbers = new ArrayList();
    private final NumberingPlanDatabase contactStorage;
    private final Context context;
    /**
     * Filled by syncContacts with contacts that have neither a phone number nor a name, and with
     * phone contacts whose number repeats, that are already listed, or whose key is 14 or more
     * characters long; saved as the other-contact JSON.
     */
    private ArrayList<Contact> skippedContacts;
    /**
     * Reset by each syncContacts run and saved as the not-found contact JSON at the end of it.
     */
    private ArrayList<Contact> pendingContacts;

    /**
     * Only stores the context and creates a NumberingPlanDatabase for it; no provider query runs
     * until a fetch method is called.
     */
    public ContactFetcher(Context context) {
        this.context = context;
        contactStorage = new NumberingPlanDatabase(context);
    }


    /**
     * Makes one query for all contacts, then one more for each contact with a phone number, all on
     * the calling thread. Results reach callers only through PreferenceManager and the listener.
     * The contact-list JSON and the sync flag are stored only when the contacts cursor is not
     * null.
     */
    public  void syncContacts(final ContactFetchListener contactFetchListener){
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // Column used below to select the phone rows that belong to one contact id.
        String contact_id = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        // Rebuilt on each syncContacts call, with seenNumbers.
        seenNumbers = new ArrayList();
        contactList = new ArrayList<>();
        skippedContacts = new ArrayList<>();
        pendingContacts = new ArrayList<>();
        String name = ContactsContract.Contacts.DISPLAY_NAME;
        // These locals shadow the public number field inside this method, so the field is not
        // touched by a sync.
        String number = ContactsContract.CommonDataKinds.Phone.NUMBER;

        Cursor phones;
        String filter;
        ContentResolver cr = context.getContentResolver();

        // Sorting by upper(display_name) gives a case-insensitive order, so "adam" and "Adam" sort
        // together; this order decides which of two contacts sharing a number is kept.
        filter = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ")" + " ASC";
        phones = cr.query(uri, null, null, null, filter);

        if (phones != null) {
            // With no contacts, only the empty main list and the sync flag are stored; the
            // not-found and other lists keep whatever an earlier run saved.
            if (phones.getCount() == 0) {
                PreferenceManager.setContactListData(new Gson().toJson(contactList));
                PreferenceManager.setContactSynced(true);

            } else {
                // i is both the cursor position and the position passed to the listener; rows that
                // are passed over still use up an index, so reported positions can have gaps.
                int i = 0;
                while (i < phones.getCount()) {
                    phones.moveToPosition(i);
                    String id = phones.getString(phones.getColumnIndex("_id"));

                    String displayname = phones.getString(phones.getColumnIndex("display_name"));
                    // Parsed from text; a value above zero means the contact has at least one
                    // phone row to query.
                    long hasPhone = Long.parseLong(phones.getString(phones.getColumnIndex("has_phone_number")));
                    // A contact with no phone and no name is recorded as skipped, with the
                    // contact-book search label in its email field and its account details. A
                    // contact with no phone but a name matches neither branch and is left out of
                    // every list.
                    if (hasPhone <= 0 && (displayname == null || displayname.equalsIgnoreCase(""))) {
                        Contact contact = new Contact();
                        contact.setEmail(Contact.contactbookSearchLabel);
                        contact.setDisplayName(displayname);
                        contact.setContactId(id);

                        contact.setLookupKey("");
                        contact.setNickname("");

                        // fillAccountInfo runs its own raw-contacts query, so each such contact
                        // costs one extra provider query.
                        fillAccountInfo(context, contact, id);

                        skippedContacts.add(contact);

                    }
                    else if (hasPhone > 0) {
                        Cursor phoneCursor = null;
                        try {
                            // Only the first phone row of the contact is read (moveToFirst), so a
                            // contact with several numbers is kept or skipped on that one number
                            // alone.
                            phoneCursor = cr.query(PhoneCONTENT_URI, null, contact_id + " = ?", new String[]
                                    {id}, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ")" + " ASC");
                            if (phoneCursor != null && phoneCursor.getCount() != 0) {
                                phoneCursor.moveToFirst();

                                String contactId = "";
                                String contactName = "";
                                String phoneNumber = "";
                                boolean isStarred = false;
                                String phoneUri = "";
                                contactId = phoneCursor.getString(phoneCursor.getColumnIndex(contact_id));
                                contactName = phoneCursor.getString(phoneCursor.getColumnIndex(name));
                                phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(number));
                                // The starred flag comes from the outer contacts cursor at
                                // position i, not from the phone cursor.
                                isStarred = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                // PHOTO_URI is read only from HONEYCOMB on; on older releases
                                // phoneUri stays "".
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    phoneUri = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                }
                                // A null number produces no Contact and no listener call for this
                                // contact.
                                if (phoneNumber != null) {
                                    Contact contact = new Contact();

                                    contact.setContactId(contactId);
                                    contact.setDisplayName(contactName);
                                    contact.setPrimaryPhoneNumbers(phoneNumber);
                                    contact.setStarred(isStarred);
                                    contact.setPhotoString(phoneUri);
                                    contact.setLookupKey("");
                                    contact.setNickname("");


                                    Log.d("FetchContacts", "fastestContactRead: " + contactName);
                                    try {
                                        // Digits only: "(022) 555-0100" becomes "0225550100".
                                        // seenNumbers compares this string, not the key that
                                        // splitPhoneNumber sets.
                                        String phoneNumberNotErrorPerformed = contact.getPrimaryPhoneNumbers().replaceAll("[^0-9]", "");
                                        // Duplicates are judged on digits only, so "+91
                                        // 98765-43210" and "919876543210" count as one number, and
                                        // the one met later in name order is skipped.
                                        // Split for the skipped ones too: the duplicates screen pairs contacts by it.
                                        splitPhoneNumber(contact, phoneNumber);
                                        if (!seenNumbers.contains(phoneNumberNotErrorPerformed)) {
                                            seenNumbers.add(phoneNumberNotErrorPerformed);


                                            // contains relies on Contact's equals, so this
                                            // compares the new contact with those already kept,
                                            // apart from the number check above.
                                            if (contactList.contains(contact)) {
                                                skippedContacts.add(contact);
                                            } else if (contact.getUniqueKey().length() <14) {
                                                contactList.add(contact);
                                            } else {
                                                skippedContacts.add(contact);
                                            }
                                        } else {
                                            skippedContacts.add(contact);
                                        }


                                    } catch (Exception e) {

                                    }
                                    // An exception in the split or the checks above is swallowed
                                    // and leaves the contact in neither list, yet the listener
                                    // still receives it here, just as it receives kept and skipped
                                    // contacts.
                                    if (contactFetchListener != null) {
                                        contactFetchListener.onContactLoaded(contact, i, phones.getCount());
                                    }

                                }

                                // phoneCursor is closed on every path: here after a row was read,
                                // in the else for an empty cursor, and in both catch blocks.
                                if (phoneCursor != null) {
                                    phoneCursor.close();
                                }
                            } else {
                                if (phoneCursor != null) {
                                    phoneCursor.close();
                                }
                            }
                        } catch (Exception e) {
                            // An Exception while reading this contact is logged and the loop goes
                            // on to the next contact. Any other Throwable closes the cursor and
                            // leaves syncContacts.
                            e.printStackTrace();
                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        } catch (Throwable th) {
                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                            throw th;
                        }
                    }

                    i++;
                }

                // All lists are written only after the whole loop, so a run that throws midway
                // stores nothing new and leaves the sync flag as it was.
                PreferenceManager.setContactListData(new Gson().toJson(contactList));
                PreferenceManager.setNotFoundContactListData(new Gson().toJson(pendingContacts));
                PreferenceManager.setOtherContactData(new Gson().toJson(skippedContacts));


                PreferenceManager.setContactSynced(true);
            }
        }
        // A null contacts cursor skips all storing, but the listener still gets onFetchComplete.
        if (phones != null) {
            phones.close();
        }
        if (contactFetchListener != null) {
            contactFetchListener.onFetchComplete();
        }
    }

    /**
     * Sets uniqueKey to the subscriber part and accountType to the country code. Prefixes are
     * trimmed in order, and the branch is then chosen by '+', by the default country code, or by
     * neither.
     */
    private void splitPhoneNumber(Contact contact, String phoneNumber) {
        // Only one leading zero is dropped: "09876543210" becomes "9876543210", while "0044…"
        // becomes "044…" and has no '+' afterwards.
        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }
        // Runs after the zero check, so it fires only for text that began "+0": "+044207" becomes
        // "44207", which has no '+' and falls to one of the later branches.
        if (phoneNumber.startsWith("+0")) {
            phoneNumber = phoneNumber.substring(2, phoneNumber.length());
        }
        // A number with '+' carries its own country code, so libphonenumber parses it with an
        // empty default region; "+91 98765 43210" gives country code 91 and national number
        // 9876543210.
        if(phoneNumber.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(phoneNumber.trim(), "");
                String countryCode = String.valueOf(swissNumberProto.getCountryCode());

                // getNationalNumber is a long, so a leading zero of the national part is lost; the
                // digit filter only keeps the text digits-only.
                String subscriberNumber = String.valueOf(swissNumberProto.getNationalNumber()).replaceAll("[^0-9]", "");

                contact.setUniqueKey(subscriberNumber);
                contact.setAccountType(countryCode);

            } catch (NumberParseException e) {
                // On a parse failure, the trimmed text, '+' included, becomes the key and the
                // default country code is assumed.
                System.err.println("NumberParseException was thrown: " + e.toString());
                contact.setUniqueKey(phoneNumber);
                contact.setAccountType(PreferenceManager.getDefaultCountryCode());

            }
        }
        else if (phoneNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            String subscriberNumber;
            String countryCode;

            // Non-digits are removed here, so the length thresholds below count digits, not
            // characters.
            String number = phoneNumber.replaceAll("[^0-9]", "");


            // With "91": "919876543210" has 12 digits, more than 10, so it splits into code "91"
            // and key "9876543210"; "9123456789" has only 10, so it stays whole as the key, with
            // "91" as the code.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {


                if (number.length() > 10) {

                    countryCode = (number.substring(0, PreferenceManager.getDefaultCountryCode().length()));


                    subscriberNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    contact.setAccountType(countryCode);
                    contact.setUniqueKey(subscriberNumber);
                } else {
                    contact.setAccountType(PreferenceManager.getDefaultCountryCode());
                    contact.setUniqueKey(number);
                }


            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) { // for myanmar
                // Same rule with a threshold of 8: above 8 digits, the two code digits are split
                // off; otherwise the whole digit string is the key.
                if (number.length() > 8) {
                    countryCode = (number.substring(0, PreferenceManager.getDefaultCountryCode().length()));


                    subscriberNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    contact.setAccountType(countryCode);
                    contact.setUniqueKey(subscriberNumber);
                } else {
                    contact.setAccountType(PreferenceManager.getDefaultCountryCode());
                    contact.setUniqueKey(number);
                }


            }  else if (PreferenceManager.getDefaultCountryCode().equals("298")) {

                // Threshold 5 with a three-digit code: "298123456" (9 digits) splits into "298"
                // and "123456", while "29812" stays whole.
                if (number.length() > 5) {

                    countryCode = (number.substring(0, PreferenceManager.getDefaultCountryCode().length()));


                    subscriberNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    contact.setAccountType(countryCode);
                    contact.setUniqueKey(subscriberNumber);
                } else {
                    contact.setAccountType(PreferenceManager.getDefaultCountryCode());
                    contact.setUniqueKey(number);
                }


            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {

                // Threshold 9: "233201234567" (12 digits) gives "233" and "201234567", while
                // "233456789" (9 digits) stays whole.
                if (number.length() > 9) {

                    countryCode = (number.substring(0, PreferenceManager.getDefaultCountryCode().length()));


                    subscriberNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    contact.setAccountType(countryCode);
                    contact.setUniqueKey(subscriberNumber);
                } else {
                    contact.setAccountType(PreferenceManager.getDefaultCountryCode());
                    contact.setUniqueKey(number);
                }


            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {

                // Threshold 10, as for "91": only numbers longer than 10 digits lose their leading
                // code digits.
                if (number.length() > 10) {

                    countryCode = (number.substring(0, PreferenceManager.getDefaultCountryCode().length()));


                    subscriberNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    contact.setAccountType(countryCode);
                    contact.setUniqueKey(subscriberNumber);
                } else {
                    contact.setAccountType(PreferenceManager.getDefaultCountryCode());
                    contact.setUniqueKey(number);
                }


            }  else {


                // For any other default code, the code digits are always removed without a length
                // check: with "44", "447700900123" gives "44" and "7700900123".
                countryCode = (number.substring(0, PreferenceManager.getDefaultCountryCode().length()));


                subscriberNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());

                contact.setAccountType(countryCode);
                contact.setUniqueKey(subscriberNumber);


            }
        }
        else {
            // No '+' and no code prefix: the whole digit string, after the leading-zero drop, is
            // the key, and the default country code is assumed.
            String number = phoneNumber.replaceAll("[^0-9]", "");
            contact.setUniqueKey(number);
            contact.setAccountType(PreferenceManager.getDefaultCountryCode());

        }

    }

    /**
     * Returns contacts that are not starred but have been contacted before, each labelled as
     * frequent. Starred contacts get the favourites label and are reported to the listener but are
     * not returned.
     */
    public ArrayList<Contact> fetchFrequentContacts(final ContactFetchListener contactFetchListener) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String name = ContactsContract.Contacts.DISPLAY_NAME;
        String phone_number = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String contact_id = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;

        Cursor phones = null, phoneCursor;
        String filter;

        ArrayList<Contact> fab_contactList =new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        // Here filter holds only the column name; it is wrapped in upper() in the query to get a
        // case-insensitive ascending order.
        filter = ContactsContract.Contacts.DISPLAY_NAME;

        try {
            phones = cr.query(uri, null, null, null, "upper(" + filter + ") ASC");
            if (phones != null) {
                if (phones.getCount() != 0) {
                    for (int i = 0; i < phones.getCount(); i++) {
                        phones.moveToPosition(i);

                        String id = phones.getString(phones.getColumnIndex("_id"));

                        String displayname = phones.getString(phones.getColumnIndex("display_name"));

                        String times_contacted = phones.getString(phones.getColumnIndex("times_contacted"));

                        String last_time_contacted = phones.getString(phones.getColumnIndex("last_time_contacted"));

                        long hasPhone = Long.parseLong(phones.getString(phones.getColumnIndex("has_phone_number")));
                        // As in syncContacts, contacts without a phone number are passed over.
                        if (hasPhone > 0) {
                            phoneCursor = null;
                            try {
                                boolean isStarred = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;

                                // Both values are checked before any phone query, so an unstarred,
                                // uncontacted contact costs no extra query. A null or non-numeric
                                // times_contacted makes parseInt throw, which the catch below logs
                                // before moving on.
                                String date = CommunicationUtils.formatTimestamp(last_time_contacted, "MMM dd, yyyy hh:mm a");
                                int counts = Integer.parseInt(times_contacted);
                                // contacts that are neither starred nor contacted before are skipped
                                if (!isStarred && (counts <= 0 || date == null)) {
                                    // continue inside the try still runs the finally block;
                                    // phoneCursor is still null at this point, so nothing is
                                    // closed.
                                    continue;
                                }

                                phoneCursor = cr.query(PhoneCONTENT_URI, null,
                                        contact_id + " = ?",
                                        new String[]{id}, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ")" + " ASC");

                                // As in syncContacts, only the contact's first phone row is used.
                                if (phoneCursor != null && phoneCursor.getCount() != 0) {
                                    phoneCursor.moveToFirst();

                                    String contactId = "";
                                    String contactName = "";
                                    String phoneNumber = "";
                                    String phoneUri = "";

                                    contactId = phoneCursor.getString(phoneCursor.getColumnIndex(contact_id));
                                    contactName = phoneCursor.getString(phoneCursor.getColumnIndex(name));
                                    phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(phone_number));

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        phoneUri = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                    }
                                    Contact contact = new Contact();

                                    contact.setContactId(contactId);
                                    contact.setDisplayName(contactName);
                                    contact.setPrimaryPhoneNumbers(phoneNumber);
                                    contact.setStarred(isStarred);

                                    contact.setPhotoString(phoneUri);
                                    // The email field carries the section label: the favourites
                                    // label for starred contacts, the frequents label otherwise.
                                    if (isStarred) {
                                        contact.setEmail(Contact.favoritesLabel);
                                    } else {
                                        contact.setEmail(Contact.frequentsLabel);
                                    }


                                    // The listener sees starred and frequent contacts alike, in
                                    // name order, with i as the position.
                                    if (contactFetchListener != null) {
                                        contactFetchListener.onContactLoaded(contact, i, phones.getCount());
                                    }
                                    if (!isStarred) {
                                        fab_contactList.add(contact);
                                    }

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (phoneCursor != null) {
                                    phoneCursor.close();
                                }
                            }


                        }
                    }

                }
            }
        }catch(Exception e) {
        }finally {
            // Any failure of the outer query or loop is swallowed; the finally still closes the
            // cursor and signals completion, and the contacts gathered so far are returned.
            if (phones != null) {
                phones.close();
            }
            if (contactFetchListener != null) {
                contactFetchListener.onFetchComplete();
            }
        }

        return fab_contactList;

    }


    /**
     * Reads data rows, where one contact has several rows (name, phone, email and so on), and
     * merges them into one Contact per contact id, returned sorted by name.
     */
    public ArrayList<Contact> getFavoriteContacts()
    {
        HashMap<String, Contact> users = new HashMap<>();
        ContentResolver cr = context.getContentResolver();

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.STARRED
        };

        // Raw SQL selection with no arguments, limiting the rows to those whose starred column is
        // '1'.
        String filter = "starred='1'";

        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, filter, null, null);

        int idIndex = -1;
        int nameIndex = -1;
        int star = -1;
        int phoneUriIndex = -1;
        int mimeIndex= -1;
        int phoneIndex = -1;
        int times_contacted_idx = -1;
        int last_time_contacted_idx = -1;
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the body never
        // runs and an empty list is returned.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
            // Indexes are looked up once, on the first row, and reused for every row; -1 marks
            // "not looked up yet".
            if (idIndex == -1)
            {
                idIndex = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                nameIndex = c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                star = c.getColumnIndex(ContactsContract.Data.STARRED);
                phoneUriIndex = c.getColumnIndex(ContactsContract.Data.PHOTO_URI);
                mimeIndex = c.getColumnIndex(ContactsContract.Data.MIMETYPE);
                phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                times_contacted_idx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED);
                last_time_contacted_idx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED);
                // on the first row detect cols index
            }

            String contactId = c.getString(idIndex);

            // u is null for the first accepted row of this contact id, which makes
            // collectStarredContact create the entry instead of adding to it.
            Contact u = users.get(contactId);


            String times_contactedc = c.getString(times_contacted_idx);
            String last_time_contactedc = c.getString(last_time_contacted_idx);
            String date = CommunicationUtils.formatTimestamp(last_time_contactedc, "MMM dd, yyyy hh:mm a");
            // A null or non-numeric times_contacted makes parseInt throw, and this method does not
            // catch it.
            int counts = Integer.parseInt(times_contactedc);
            // A row passes if it is starred, or if it was contacted at least once and its
            // last-contact time formats; this mirrors the skip rule in fetchFrequentContacts.
            if (c.getInt(star) != 0 || (counts > 0 && date != null)) {


                collectStarredContact(u, contactId, c
                        , users, nameIndex, star
                        , phoneUriIndex, mimeIndex, phoneIndex);
            }
        }
        c.close();

        // The map holds at most one Contact per contact id; toSortedList turns its values into a
        // name-ordered list.
        return toSortedList(users);
    }

    /**
     * Returns the number from the contact's first phone row, or "" when it has none.
     */
    private String getPhoneNumber(String contactId) {
        String phoneNo = "";

        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[] { contactId }, null);
        if (phones != null && phones.getCount() > 0) {
            phones.moveToFirst();
            phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        phones.close();
        return phoneNo;
    }

    /**
     * Adds or updates the entry for contactId in users from the current row of c; the int
     * arguments are the column positions that getFavoriteContacts found on its first row.
     */
    public void collectStarredContact(final Contact u, final String contactId, final Cursor c
            , HashMap<String, Contact> users, int nameI, int starI
            , int pUriI, int mimeI,  int phoneTypeI)
    {
        // First row for this contact: a new Contact is filled from the row, and an extra
        // getPhoneNumber query supplies the key, so the key is the contact's first number in the
        // phone table, not necessarily the number on this row.
        if (u == null)
        {
            Contact u2 = new Contact(contactId);
            ContactCursorMapper.readDisplayName(c, u2, nameI);
            ContactCursorMapper.readStarred(c, u2, starI);
            ContactCursorMapper.readPhoto(c, u2, pUriI);
            String phone = getPhoneNumber(contactId);
            u2.setUniqueKey(phone);
            String name = c.getString(nameI);
            // The new contact enters the map only when the row has a non-empty name and is a phone
            // row; otherwise it is dropped, and a later row of the same contact starts again with
            // u null.
            if (name != null && !name.isEmpty())
            {
                String contentType = c.getString(mimeI);

                // "vnd.android.cursor.item/phone_v2" is the contacts provider's phone MIME type,
                // so only phone rows are stored; rows of other kinds fall through with no effect.
                switch (contentType)
                {
                    case "vnd.android.cursor.item/phone_v2":
                    {
                        ContactCursorMapper.readPhoneNumber(c, u2, phoneTypeI);
                        users.put(contactId, u2);

                        System.out.println("\tsub(" + contactId + "): " + name + " - " + u2.isStarred());
                    }
                }
            }
        }
        else
        {
            // Contact already in the map: only a further phone row changes it, through
            // readPhoneNumber; rows of other MIME types leave it as it is.
            String contentType = c.getString(mimeI);

            switch (contentType)
            {
                case "vnd.android.cursor.item/phone_v2":
                {
                    ContactCursorMapper.readPhoneNumber(c, u, phoneTypeI);
                }
            }
        }
    }


    /**
     * A null map gives null. Otherwise the values are copied in HashMap order, which is
     * unspecified, and sorted by name; Collections.sort is stable, so equal names keep their
     * relative order from the map.
     */
    public ArrayList<Contact> toSortedList(HashMap<String, Contact> map)
    {
        if (map == null) return null;

        ArrayList<Contact> users = new ArrayList<>(map.size());
        for (Contact u : map.values())
        {
            users.add(u);
        }
        Log.e("TAG", "asList: "+users.size() );
        Collections.sort(users, new ContactNameComparator());
        return users;
    }

    /**
     * Returns each distinct address/type pair of the contact with a label. The method is
     * synchronized on the fetcher, like getPhones and getAddresses, so these three never run at
     * once on one instance.
     */
    public synchronized ArrayList<ContactDetail> getEmails(String contact_id) {
        int emailType = -1;
        Cursor emailCursor = null;
        ArrayList<ContactDetail> emailList = new ArrayList<>();
        HashMap<String, Integer> emailInnerList = new HashMap();
        // For email rows, the generic columns data1 and data2 hold the address and its type code.
        String[] emailProjection = new String[]{"data1", "data2"};
        try {
            emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailProjection, "contact_id=?", new String[]{contact_id}, null);
            if (emailCursor != null && emailCursor.moveToFirst()) {
                int emailIndex = emailCursor.getColumnIndex("data1");
                int emailTypeIndex = emailCursor.getColumnIndex("data2");
                while (!emailCursor.isAfterLast()) {
                    String Email = emailCursor.getString(emailIndex);
                    String email_type = null;
                    int emailtype2 = emailCursor.getInt(emailTypeIndex);
                    emailType = emailtype2;
                    if (!(Email == null || TextUtils.isEmpty(Email) || emailInnerList.containsKey(Email + emailType))) {
                        // Codes 0 to 4 get fixed labels; any other code is labelled "Mobile",
                        // while the raw code is still kept in the ContactDetail.
                        switch (emailType) {
                            case 0:
                                email_type = "Custom";
                                break;
                            case 1:
                                email_type = "Home";
                                break;
                            case 2:
                                email_type = "Work";
                                break;
                            case 3:
                                email_type = "Other";
                                break;
                            case 4:
                                email_type = "Mobile";
                                break;
                            default:
                                email_type = "Mobile";
                                break;
                        }
                        emailList.add(new ContactDetail(Email, emailType, email_type));
                        emailInnerList.put(Email + emailType, emailType);
                    }
                    emailCursor.moveToNext();
                }
            }
            // The cursor is closed here and again in finally. Errors are swallowed, so the caller
            // receives whatever was added before a failure.
            if (emailCursor != null) {
                emailCursor.close();
            }
            return emailList;
        } catch (Exception e) {
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }

        return emailList;
    }

    /**
     * Returns each distinct number/type pair of the contact with a label, and as a side effect
     * writes the public number, displayName and photoUri fields for each row it reads.
     */
    public synchronized ArrayList<ContactDetail> getPhones(String contact_id) {
        Cursor emailCursor = null;
        ArrayList<ContactDetail> emailList = new ArrayList<>();
        HashMap<String, Integer> emailInnerList = new HashMap();




        emailInnerList.clear();
        try {
            emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contact_id}, null);
            // moveToFirst returns false for a contact without phone rows, giving an empty list; a
            // null cursor throws here, which is swallowed, also giving an empty list.
            if (emailCursor.moveToFirst()) {




            do {


                // The fields are cleared and then read from this row, so after the loop they hold
                // the last row read, whether or not it was a duplicate.
                number = "";
                displayName = "";
                photoUri = "";

                number = emailCursor.getString(emailCursor.getColumnIndex("data1"));
                int phonetype2 = emailCursor.getInt(emailCursor.getColumnIndex("data2"));
                String phone = null;
                displayName = emailCursor.getString(emailCursor.getColumnIndex("display_name"));


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    photoUri = emailCursor.getString(emailCursor.getColumnIndex("photo_uri"));
                } else {
                    photoUri = "";
                }


                // Same key rule as getEmails: "555 0100" with type 2 and with type 3 are two
                // entries, while a repeat with the same type is dropped.
                if (number != null && !TextUtils.isEmpty(number) && !emailInnerList.containsKey(number + phonetype2)) {

                    // Codes 0 to 7 and 12 get fixed labels; any other code is labelled "Mobile".
                    switch (phonetype2) {
                        case 0:
                            phone = "Custom";
                            break;
                        case 1:
                            phone = "Home";
                            break;
                        case 2:
                            phone = "Mobile";
                            break;
                        case 3:
                            phone = "Work";
                            break;
                        case 4:
                            phone = "Work Fax";
                            break;
                        case 5:
                            phone = "Home Fax";
                            break;
                        case 6:
                            phone = "Pager";
                            break;
                        case 7:
                            phone = "Other";
                            break;
                        case 12:
                            phone = "Main";
                            break;
                        default:
                            phone = "Mobile";
                            break;
                    }

                    emailList.add(new ContactDetail(number, phonetype2, phone));
                    emailInnerList.put(number + phonetype2, phonetype2);
                }

            } while (emailCursor.moveToNext());

            }
            if (emailCursor != null) {
                emailCursor.close();
            }
            return emailList;
        } catch (Exception e) {
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }

        return emailList;
    }

    /**
     * Returns distinct street/type pairs with labels. moveToNext from the cursor's start position
     * reads the first row too, and an empty cursor gives an empty list.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String contact_id) {
        Cursor addrCursor = null;
        ArrayList<ContactDetail> addrList = new ArrayList<>();
        HashMap<String, Integer> addrInnerList = new HashMap();
        addrInnerList.clear();
        try {
            Uri uriAddress = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            addrCursor = context.getContentResolver().query(uriAddress, null, "contact_id=?", new String[]{contact_id}, null);
            while (addrCursor.moveToNext()) {
                // For postal rows, data4 holds the street and data2 the type code; only the street
                // is returned, not the whole address.
                String street = addrCursor.getString(addrCursor.getColumnIndex("data4"));
                int type = addrCursor.getInt(addrCursor.getColumnIndex("data2"));
                String account_type = null;
                if (!(street == null || TextUtils.isEmpty(street) || addrInnerList.containsKey(street + type))) {

                    // Codes 0 to 3 get fixed labels; any other code is labelled "Other".
                    switch (type) {
                        case 0:
                            account_type = "Custom";
                            break;
                        case 1:
                            account_type = "Home";
                            break;
                        case 2:
                            account_type = "Work";
                            break;
                        case 3:
                            account_type = "Other";
                            break;
                        default:
                            account_type = "Other";
                            break;
                    }
                    addrList.add(new ContactDetail(street, type, account_type));
                    addrInnerList.put(street + type, type);
                }
            }
            if (addrCursor != null) {
                addrCursor.close();
            }
            return addrList;
        } catch (Exception e) {
        } finally {
            if (addrCursor != null) {
                addrCursor.close();
            }
        }

        return addrList;
    }

    /**
     * Orders contacts by displayName ignoring case, so "bob" sorts before "Carol".
     */
    public class ContactNameComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            return compareContacts(lhs, rhs);
        }

        public int compareContacts(Contact lhs, Contact rhs) {
            // A null contact compares equal to anything, so it keeps its relative place in a
            // stable sort.
            if (lhs == null || rhs == null) {
                return 0;
            }
            return lhs.displayName.compareToIgnoreCase(rhs.displayName);
        }
    }

    /**
     * Callback used by syncContacts and fetchFrequentContacts; both invoke it on the thread that
     * called them.
     */
    public interface ContactFetchListener {
        void onFetchComplete();

        /**
         * position is the row index in the contacts cursor and total is its row count, so
         * position/total shows progress through the address book.
         */
        void onContactLoaded(Contact contact, int position, int total);
    }


    /**
     * Copies account_name and account_type of the contact's first raw contact into sourceName and
     * sourceId. If the contact has no raw contact, it is left unchanged, and errors are printed
     * rather than thrown.
     */
    public void fillAccountInfo(Context context, Contact contact,String contactId) {

        Cursor cursor = null;
        try {

            Cursor rawcursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"account_name", "account_type"}, "contact_id=?", new String[]{contactId}, null);
            try {
                cursor = rawcursor;
                // cursor and rawcursor refer to the same object, so every close below acts on that
                // one cursor.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    contact.setSourceName(cursor.getString(cursor.getColumnIndex("account_name")));
                    contact.setSourceId(cursor.getString(cursor.getColumnIndex("account_type")));
                    rawcursor.close();
                    if (cursor != null) {
                        cursor.close();
                        return;
                    }
                    return;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                cursor = rawcursor;
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                cursor = rawcursor;
                if (cursor != null) {
                    cursor.close();
                }
                // Only throwables that are not an Exception reach here, because the first catch
                // takes every Exception; they close the cursor and leave the method, since the
                // outer catch handles Exception only.
                throw th;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
