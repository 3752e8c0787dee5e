/*
 * Keeps app data in one SQLite file with four tables: contacts, search_history, location_history
 * and backup_contacts. getInstance hands out one shared helper, though the public constructor also
 * allows separate ones. Each method opens the database through the helper and maps model objects
 * onto columns whose names differ from the model's getters: AppSettings values go into
 * search_history, ContactRecord into backup_contacts and ContactAddress into location_history.
 * Readers therefore have to use the same getter-to-column pairing as the writers.
 */
package com.cylemex.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylemex.tracker.Model.AppSettings;
import com.cylemex.tracker.Model.ContactAddress;
import com.cylemex.tracker.Model.ContactRecord;

import java.util.ArrayList;

public class ContactsDatabase extends SQLiteOpenHelper {
     /**
      * Set on the first getInstance call and then kept; later calls ignore their context argument.
      */
     private static ContactsDatabase instance=null;
    public static ContactsDatabase getInstance(Context context){
        if(instance==null){
            instance= new ContactsDatabase(context);
        }
        return instance;
    }

    public ContactsDatabase(Context context) {
        // Version 1; raising it makes onUpgrade run on existing installs, which drops every table.
        super(context, "ContactsDb.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table contacts (id text,contact_id text,onesignal_uid text, name text, phone text, c_code text, pp_url text,gender integer, permission_status integer, is_favorite integer, is_blocked integer, is_registered integer)");
        // id is an integer primary key, so SQLite fills it with the row id when an insert leaves
        // it out.
        db.execSQL("create table search_history (id integer primary key,noti_id text, name text, status integer, message text,pp_url text,location_time text,location text,sim_info text,number text,is_search_data integer,country_code text,unique_id text,onesignal_uid text)");
        db.execSQL("create table location_history (id integer primary key,latitude text, longitude text, location_time text)");
        db.execSQL("create table backup_contacts (id integer primary key,file_name text, backup_time text, file_size text, contacts_count integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all rows in all four tables and recreates them empty; nothing is
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS search_history");
        db.execSQL("DROP TABLE IF EXISTS location_history");
        db.execSQL("DROP TABLE IF EXISTS backup_contacts");
        onCreate(db);
    }

    public Integer deleteBackupContact(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns the number of rows removed, 0 when no id matches. The text id still matches the
        // integer key because SQLite applies numeric affinity when comparing with an integer
        // column.
        return db.delete("backup_contacts",
                "id = ? ",
                new String[]{id});
    }
    public void updateContactPermission(String id, int perm_status) {
        SQLiteDatabase db = this.getWritableDatabase();
        // perm_status is an int, so concatenating it cannot alter the statement; the id is bound,
        // and a null id binds as the text "null".
        String query="UPDATE contacts SET permission_status='"+perm_status+"' WHERE id=?";
        db.execSQL(query, new Object[]{String.valueOf(id)});
    }

    public ArrayList<ContactRecord> getBackupContacts() {
        ArrayList<ContactRecord> array_list = new ArrayList<ContactRecord>();

        String selectQuery = "select * from backup_contacts";
        SQLiteDatabase database = getReadableDatabase();
        Cursor res = database.rawQuery(selectQuery, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop runs
        // zero times and an empty list is returned.
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            ContactRecord contactRecord = new ContactRecord();
            // Pairing: id goes into email, file_name into name, file_size into label, backup_time
            // into number and contacts_count into count, mirroring insertBackupContact.
            contactRecord.setEmail(res.getString(res.getColumnIndex("id")));
            contactRecord.setName(res.getString(res.getColumnIndex("file_name")));
            contactRecord.setLabel(res.getString(res.getColumnIndex("file_size")));
            contactRecord.setNumber(res.getString(res.getColumnIndex("backup_time")));
            contactRecord.setCount(res.getInt(res.getColumnIndex("contacts_count")));

            array_list.add(contactRecord);

            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public void insertBackupContact(ContactRecord contactRecord) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_name", contactRecord.getName());
        contentValues.put("backup_time", contactRecord.getNumber());
        contentValues.put("file_size", contactRecord.getLabel());
        contentValues.put("contacts_count", contactRecord.getCount());
        // id is left out, so SQLite assigns the next row id.
        db.insert("backup_contacts", null, contentValues);
    }

    public void insertNotification(AppSettings settings) {
        System.out.println(">>>> inserting notification;;;;;;;");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // getAllNotifications reads these pairs back, e.g. getLanguage into noti_id, getDeviceId
        // into country_code and getEmail into unique_id.
        contentValues.put("name", settings.getToken());
        contentValues.put("message", settings.getUserName());
        contentValues.put("status", settings.getVersion());
        contentValues.put("noti_id", settings.getLanguage());
        contentValues.put("location_time", settings.getCountry());
        contentValues.put("pp_url", settings.getPhone());
        contentValues.put("location", settings.getRegion());
        contentValues.put("sim_info", settings.getDistrict());
        contentValues.put("number", settings.getStreet());
        contentValues.put("is_search_data", settings.getSortMode());
        contentValues.put("country_code", settings.getDeviceId());
        contentValues.put("unique_id", settings.getEmail());
        contentValues.put("onesignal_uid", settings.getAddress());
        // Nothing makes noti_id unique, so two inserts with the same language value add two rows.
        db.insert("search_history", null, contentValues);
    }

    public String getLastBackupTime() {
        SQLiteDatabase database = this.getReadableDatabase();
        // backup_time is text, so "newest" means the greatest string; this follows time order only
        // when stored times sort as text, e.g. zero-padded, year first.
        Cursor res = database.rawQuery("select backup_time from backup_contacts ORDER BY backup_time DESC LIMIT 1", null);
        res.moveToFirst();
        // No rows gives null, and a read error is printed and also gives null.
        if(res.getCount()>0){
            try {
                return res.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    public void insertLocation(ContactAddress contactAddress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The name value goes to latitude, number to longitude and email to location_time.
        contentValues.put("latitude", contactAddress.getName());
        contentValues.put("longitude", contactAddress.getNumber());
        contentValues.put("location_time", contactAddress.getEmail());
        db.insert("location_history", null, contentValues);
    }

    public AppSettings getNotificationByNotiId(String noti_id) {
        SQLiteDatabase res = this.getReadableDatabase();
        // Only the first row is read; with duplicate noti_id values it is whichever row the cursor
        // yields first.
        Cursor cur = res.rawQuery("SELECT * FROM search_history WHERE noti_id = ? ", new String[]{String.valueOf(noti_id)});
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            AppSettings settings = new AppSettings();
            // Seven columns are read back; location, sim_info, number, is_search_data,
            // country_code and onesignal_uid stay unset on the returned object.
            settings.setLanguage(cur.getString(cur.getColumnIndex("noti_id")));
            settings.setToken(cur.getString(cur.getColumnIndex("name")));
            settings.setVersion(cur.getInt(cur.getColumnIndex("status")));
            settings.setUserName(cur.getString(cur.getColumnIndex("message")));
            settings.setPhone(cur.getString(cur.getColumnIndex("pp_url")));
            settings.setEmail(cur.getString(cur.getColumnIndex("unique_id")));
            settings.setCountry(cur.getString(cur.getColumnIndex("location_time")));
            return settings;
        } else {
            return null;
        }
    }

    public ArrayList<AppSettings> getAllNotifications() {
        ArrayList<AppSettings> array_list = new ArrayList<AppSettings>();

        String selectQuery = "select * from search_history";
        SQLiteDatabase database = getReadableDatabase();
        Cursor res = database.rawQuery(selectQuery, null);
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            AppSettings settings = new AppSettings();
            // All thirteen columns except id are read back, through the setters paired with
            // insertNotification's getters.
            settings.setLanguage(res.getString(res.getColumnIndex("noti_id")));
            settings.setToken(res.getString(res.getColumnIndex("name")));
            settings.setVersion(res.getInt(res.getColumnIndex("status")));
            settings.setUserName(res.getString(res.getColumnIndex("message")));
            settings.setPhone(res.getString(res.getColumnIndex("pp_url")));
            settings.setCountry(res.getString(res.getColumnIndex("location_time")));
            settings.setSortMode((res.getInt(res.getColumnIndex("is_search_data"))));
            settings.setRegion(res.getString(res.getColumnIndex("location")));
            settings.setDistrict(res.getString(res.getColumnIndex("sim_info")));
            settings.setDeviceId(res.getString(res.getColumnIndex("country_code")));
            settings.setStreet(res.getString(res.getColumnIndex("number")));
            settings.setAddress(res.getString(res.getColumnIndex("onesignal_uid")));
            settings.setEmail(res.getString(res.getColumnIndex("unique_id")));
            array_list.add(settings);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public void updateNotification(AppSettings appSettings) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", appSettings.getToken());
        values.put("status", appSettings.getVersion());
        values.put("message", appSettings.getUserName());
        values.put("pp_url", appSettings.getPhone());
        values.put("location_time", appSettings.getCountry());
        // Matches on noti_id via getLanguage and rewrites five columns in every matching row; the
        // other columns keep their values.
        db.update("search_history", values, "noti_id = ?", new String[]{String.valueOf(appSettings.getLanguage())});
    }

    public void updateNotificationLocation(String uniqueKey, String location) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("location", location);
        // unique_id is the column insertNotification fills from getEmail; location is set on every
        // row that matches.
        db.update("search_history", values, "unique_id = ?", new String[]{String.valueOf(uniqueKey)});
    }

    public void clearNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every search_history row; the other tables are untouched.
        db.delete("search_history", null, null);
    }
}
