/* Stand-in for the phone's own content providers, which Robolectric lacks: the call log (authority call_log), the
 * contacts (com.android.contacts: contacts, raw_contacts, data and its phone/email/postal kinds, phone_lookup) and the
 * SIM's contacts (icc/adn), kept in one SQLite file. Android derives some values; here they are derived the plain way:
 * each raw contact gets its own contact, whose display name is its name row's and whose has_phone_number follows its
 * phone rows; phone_lookup matches a number by its last digits; a call to a saved number carries its name and counts
 * as a time the contact was contacted. The start command and the tests register it under
 * the three authorities (Robolectric.setupContentProvider); fill() loads the start command's data file. */
package phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneStandIn extends ContentProvider {
    private static final String DATA_VIEW = "select d._id as _id, d.raw_contact_id, r.contact_id, d.mimetype, d.data1, d.data2,"
            + " d.data3, d.data4, d.data5, d.data15, d.is_primary, c.display_name, c.starred, c.times_contacted,"
            + " c.last_time_contacted, c.photo_uri, c.photo_thumb_uri, c.lookup, c.in_visible_group, r.account_type,"
            + " r.account_name, (select count(*) > 0 from data p join raw_contacts pr on p.raw_contact_id = pr._id"
            + " where pr.contact_id = c._id and p.mimetype = 'vnd.android.cursor.item/phone_v2')"
            + " as has_phone_number from data d join raw_contacts r on d.raw_contact_id = r._id join contacts c on r.contact_id = c._id";
    private static final String CONTACTS_VIEW = "select c.*, (select count(*) > 0 from data p join raw_contacts pr on"
            + " p.raw_contact_id = pr._id where pr.contact_id = c._id and p.mimetype ="
            + " 'vnd.android.cursor.item/phone_v2') as has_phone_number from contacts c";
    private SQLiteDatabase db;

    /** The authorities that the stand-in serves. */
    public static final String[] AUTHORITIES = {ContactsContract.AUTHORITY, CallLog.AUTHORITY, "icc"};

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "phone_standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table calls (_id integer primary key, number text, type integer, date integer,"
                        + " duration integer, name text, photo_uri text, formatted_number text)");
                db.execSQL("create table contacts (_id integer primary key, display_name text, starred integer default 0,"
                        + " times_contacted integer default 0, last_time_contacted integer default 0, photo_uri text,"
                        + " photo_thumb_uri text, lookup text, in_visible_group integer default 1)");
                db.execSQL("create table raw_contacts (_id integer primary key, contact_id integer, account_type text,"
                        + " account_name text, deleted integer default 0)");
                db.execSQL("create table data (_id integer primary key, raw_contact_id integer, mimetype text, data1 text,"
                        + " data2 text, data3 text, data4 text, data5 text, data15 blob, is_primary integer default 0)");
                db.execSQL("create table adn (_id integer primary key, name text, number text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table or view, the extra condition, and the one value that either takes (or null), that a URI stands for. */
    private String[] source(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return new String[]{"calls", null, null};
        }
        if ("icc".equals(uri.getAuthority())) {
            return new String[]{"adn", null, null};
        }
        switch (first) {
            case "contacts":
                return path.size() > 1 ? new String[]{"(" + CONTACTS_VIEW + ")", "_id = ?", path.get(1)} : new String[]{"(" + CONTACTS_VIEW + ")", null, null};
            case "raw_contacts":
                return new String[]{"raw_contacts", null, null};
            case "data":
                String kind = path.size() > 1 ? path.get(1) : "";
                String mimetype = kind.equals("phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        : kind.equals("emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                        : kind.equals("postals") ? ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE : null;
                return new String[]{"(" + DATA_VIEW + ")", mimetype == null ? null : "mimetype = ?", mimetype};
            case "phone_lookup":
                String digits = digits(path.get(1));
                String tail = digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
                return new String[]{"(select contact_id as _id, display_name, photo_uri, lookup, data1 as number, data2 as type,"
                        + " data3 as label from (" + DATA_VIEW + ") where mimetype = 'vnd.android.cursor.item/phone_v2' and replace(replace(replace(replace(data1,"
                        + " ' ', ''), '-', ''), '+', ''), '(', '') like ? group by contact_id)", null, "%" + tail};
            default:
                throw new IllegalArgumentException("not served by the stand-in: " + uri);
        }
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    /** The source's value, then the selection's: the source's stands first in the statement. */
    private static String[] args(String[] source, String[] selectionArgs) {
        if (source[2] == null) {
            return selectionArgs;
        }
        List<String> all = new ArrayList<>();
        all.add(source[2]);
        all.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
        return all.toArray(new String[0]);
    }

    private static String and(String a, String b) {
        return a == null ? b : b == null ? a : "(" + a + ") and (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] source = source(uri);
        Cursor cursor = db.query(source[0], projection, and(source[1], selection), args(source, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = source(uri)[0];
        if (table.startsWith("(")) {
            // A view stands for its base table here, so rows can go straight into contacts, which
            // Android's contacts provider refuses, since it makes aggregate contacts itself.
            table = uri.getPathSegments().get(0);
        }
        if (table.equals("raw_contacts")) {
            long contactId = db.insert("contacts", "display_name", new ContentValues());
            ContentValues lookup = new ContentValues();
            lookup.put("lookup", "lookup-" + contactId);
            db.update("contacts", lookup, "_id = ?", new String[]{String.valueOf(contactId)});
            values.put("contact_id", contactId);
        }
        if (table.equals("calls") && !values.containsKey("name")) {
            // the phone caches the name of a saved number with each call
            // and counts the call as one more time the contact was contacted
            Cursor saved = query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, values.getAsString("number")),
                    new String[]{"display_name", "_id"}, null, null, null);
            if (saved.moveToFirst()) {
                values.put("name", saved.getString(0));
                db.execSQL("update contacts set times_contacted = times_contacted + 1, last_time_contacted ="
                        + " max(last_time_contacted, ?) where _id = ?", new Object[]{values.getAsLong("date"), saved.getLong(1)});
            }
            saved.close();
        }
        boolean nameRow = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"));
        if (nameRow && values.getAsString("data1") != null && values.getAsString("data2") == null && values.getAsString("data3") == null) {
            // the phone splits a full name into its given and family parts
            String[] parts = values.getAsString("data1").trim().split(" ", 2);
            values.put("data2", parts[0]);
            values.put("data3", parts.length > 1 ? parts[1] : null);
        }
        long id = db.insert(table, null, values);
        if (nameRow) {
            derive(values);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /** The contact's first name row names it, as the phone takes the first of equal rows: its full name, else its given and family names. */
    private void derive(ContentValues values) {
        String name = values.getAsString("data1");
        if (name == null) {
            String given = values.getAsString("data2");
            String family = values.getAsString("data3");
            name = given == null ? family : family == null ? given : given + " " + family;
        }
        ContentValues named = new ContentValues();
        named.put("display_name", name);
        db.update("contacts", named, "_id = (select contact_id from raw_contacts where _id = ?) and display_name is null",
                new String[]{values.getAsString("raw_contact_id")});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        int count;
        // Rows are removed at once, with their data and any contact left without raw contacts,
        // where Android only sets deleted to 1 on a raw contact until its account syncs, unless
        // the caller is a sync adapter.
        if (first.equals("raw_contacts")) {
            List<String> ids = new ArrayList<>();
            Cursor raw = db.query("raw_contacts", new String[]{"_id"}, selection, selectionArgs, null, null, null);
            while (raw.moveToNext()) {
                ids.add(raw.getString(0));
            }
            raw.close();
            for (String id : ids) {
                db.delete("data", "raw_contact_id = ?", new String[]{id});
            }
            count = db.delete("raw_contacts", selection, selectionArgs);
            db.delete("contacts", "_id not in (select contact_id from raw_contacts)", null);
        } else {
            String[] source = source(uri);
            // Deleting through contacts removes only contacts rows and leaves their raw contacts
            // and data, where Android deletes a contact's raw contacts with it.
            String table = source[0].startsWith("(") ? (first.equals("contacts") ? "contacts" : "data") : source[0];
            count = db.delete(table, and(source[1], selection), args(source, selectionArgs));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        String[] source = source(uri);
        String table = source[0].startsWith("(") ? (first.equals("contacts") ? "contacts" : "data") : source[0];
        // Nothing is notified and no display name is derived again, unlike insert and delete here
        // and unlike Android's contacts provider, which notifies observers and reworks the contact
        // after an update.
        return db.update(table, values, and(source[1], selection), args(source, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where Android's providers give the MIME type of a directory or
        // an item, such as the contact and call kinds in ContactsContract and CallLog.
        return null;
    }

    /**
     * Fills the stand-in from a data file, through the content resolver as an app would write. Lines:
     * "contact|name|starred 0/1|number:type[,number:type]|email", "call|number|type 1-5|minutes ago|seconds",
     * "sim|name|number"; # starts a comment.
     */
    public static void fill(Context context, InputStream data) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, "UTF-8"));
        long now = System.currentTimeMillis();
        for (String line; (line = reader.readLine()) != null; ) {
            String[] f = line.split("\\|", -1);
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (f[0].equals("contact")) {
                insertContact(resolver, f[1], f[2].equals("1"), f[3].split(","), f[4]);
            } else if (f[0].equals("call")) {
                ContentValues call = new ContentValues();
                call.put(CallLog.Calls.NUMBER, f[1]);
                call.put(CallLog.Calls.TYPE, Integer.parseInt(f[2]));
                call.put(CallLog.Calls.DATE, now - Long.parseLong(f[3]) * 60000L);
                call.put(CallLog.Calls.DURATION, Long.parseLong(f[4]));
                resolver.insert(CallLog.Calls.CONTENT_URI, call);
            } else if (f[0].equals("sim")) {
                ContentValues sim = new ContentValues();
                sim.put("name", f[1]);
                sim.put("number", f[2]);
                resolver.insert(Uri.parse("content://icc/adn"), sim);
            }
        }
    }

    /** Adds a contact with its name, numbers ("number:type") and email; returns its contact id. */
    public static long insertContact(ContentResolver resolver, String name, boolean starred, String[] numbers, String email) {
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long rawId = Long.parseLong(raw.getLastPathSegment());
        insertData(resolver, rawId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, null);
        for (String number : numbers) {
            if (!number.isEmpty()) {
                String[] parts = number.split(":");
                insertData(resolver, rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, parts[0], parts.length > 1 ? parts[1] : "2");
            }
        }
        if (email != null && !email.isEmpty()) {
            insertData(resolver, rawId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, "1");
        }
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"contact_id"}, "_id = ?", new String[]{String.valueOf(rawId)}, null);
        cursor.moveToFirst();
        long contactId = cursor.getLong(0);
        cursor.close();
        if (starred) {
            ContentValues star = new ContentValues();
            star.put("starred", 1);
            resolver.update(ContactsContract.Contacts.CONTENT_URI, star, "_id = ?", new String[]{String.valueOf(contactId)});
        }
        return contactId;
    }

    private static void insertData(ContentResolver resolver, long rawId, String mimetype, String data1, String data2) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawId);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
