/*
 * Application subclass that, at process start, opens the "callerId" shared preferences, starts
 * crash reporting, the Facebook SDK and OneSignal, and exposes the app context, a CallerIdDialog
 * and two fonts through static fields. Every static getter and setter below goes through the prefs
 * and prefsEditor fields assigned in onCreate, so they work only after onCreate has run. Setters
 * commit synchronously, and list-like data is kept as JSON strings that readers such as
 * CommunicationUtils.isBlockedNumber parse.
 */
package com.cylemex.tracker.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.CallerDialog.CallerIdDialog;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {
    public static CallerIdDialog callerDialog;
    public static Typeface fontLight;
    public static Typeface fontRegular;
    public static Context appContext;
    static SharedPreferences prefs;
    /**
     * One editor is shared by all setters; each commit writes whatever has been put on it so far.
     */
    static SharedPreferences.Editor prefsEditor;
    static Gson gson = new Gson();
    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("callerId", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Initialization failures of the two SDKs are ignored so that startup continues without
        // them.
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
        }
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {
        }
        // appContext is assigned before the dialog and OneSignal handlers are set up;
        // NotificationExtenderBareBonesExample checks it for null to tell whether the application
        // has started.
        appContext = this;
        callerDialog = new CallerIdDialog(appContext);
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationActionHandler()).setNotificationReceivedHandler(new NotificationReceivedHandler()).init();
        OneSignal.setSubscription(true);
        // Fonts load from assets/fonts; if an asset cannot be found, createFromAsset throws and
        // startup stops, unlike the SDK calls above.
        fontLight = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_light.otf"));
        fontRegular = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_regular.otf"));

    }

    /**
     * Scales against a 1280-pixel reference width: with screenWidth 1080, value 100 gives 108000 /
     * 1280 = 84. Division is integer before the float cast, so the fraction is lost; screenWidth
     * is 0 until assigned, which gives 0.
     */
    public static float scaleWidth(int value) {
        return (float) ((screenWidth * value) / 1280);
    }

    public static int scaleWidthInt(int value) {
        return (screenWidth * value) / 1280;
    }

    /**
     * The reference height is 720: screenHeight 1920 and value 36 give 69120 / 720 = 96.
     */
    public static int scaleHeight(int value) {
        return (screenHeight * value) / 720;
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    public static String getDisplayName() {
        return prefs.getString("param_displayname", "");
    }

    public static void setUserNumber(String number) {
        prefsEditor.putString("param_usernumber", number).commit();
    }

    public static String getOneSignalUid() {
        return prefs.getString("oneSignalUid", "");
    }

    /**
     * The address that the lookup and geo-IP requests go to instead of defaultAddress, such as this machine's stand-in server;
     * empty by default, so that the code's own addresses stand.
     */
    public static String getServerAddress(String defaultAddress) {
        String address = prefs.getString("server_address", "");
        return address.isEmpty() ? defaultAddress : address;
    }

    public static void setDefaultCountryCode(String countryCode) {
        prefsEditor.putString("default_countryCode", countryCode).commit();
    }

    public static String getDefaultCountryCode() {
        return prefs.getString("default_countryCode", "");
    }

    public static void setContactSynced(Boolean synced) {
        prefsEditor.putBoolean("check_contactsynced", synced).commit();
    }

    public static boolean isLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        prefsEditor.putBoolean("isLoggedIn", isLoggedIn).commit();
    }

    public static String getBlockedContacts() {
        return prefs.getString("blocked_contacts", "");
    }

    public static void setBlockedContacts(String jsonArray) {
        prefsEditor.putString("blocked_contacts", jsonArray).commit();
    }


    public static String getContactListData() {
        return prefs.getString("pref_contact_list_data", "");
    }

    public static void setContactListData(String jsonArray) {
        prefsEditor.putString("pref_contact_list_data", jsonArray).commit();
    }

    public static String getNotFoundContactListData() {
        return prefs.getString("pref_notfound_contact_list_data", "");
    }

    public static void setNotFoundContactListData(String jsonArray) {
        prefsEditor.putString("pref_notfound_contact_list_data", jsonArray).commit();
    }

    public static String getOtherContactData() {
        return prefs.getString("other_contact_data", "");
    }

    public static void setOtherContactData(String jsonArray) {
        prefsEditor.putString("other_contact_data", jsonArray).commit();
    }


    public static void setLastOpenTime(String time) {
        prefsEditor.putString("lastOpenTime", time).commit();
    }

    public static String getLastOpenTime() {
        return prefs.getString("lastOpenTime", "");
    }

    public static void putPreferenceInt(String key, int value) {
        prefsEditor.putInt(key, value).commit();
    }

    /**
     * Unset keys read as 0.
     */
    public static int getPreferenceInt(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Reads the whole stored object, sets or overwrites the entry keyed by number, and writes all
     * of it back; a JSONException from put is printed and nothing is saved.
     */
    public static void saveSearchedContact(JSONObject object, String number) {
        JSONObject obj = getSearchedContacts();
        try {
            obj.put(number, object);
            prefsEditor.putString("searchedContacts", obj.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key yields an empty string, which falls back to an empty object, as malformed text
     * does.
     */
    public static JSONObject getSearchedContacts() {
        String json = prefs.getString("searchedContacts", "");
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * No duplicate check is made, so adding a number twice stores it twice.
     */
    public static void addDismissedContact(String number) {
        ArrayList<String> dismissedContactsl = getDismissedContacts();
        dismissedContactsl.add(number);
        Gson gson = new Gson();
        String json = gson.toJson(dismissedContactsl, new TypeToken<ArrayList<String>>() {
        }.getType());
        prefsEditor.putString("dismissedContacts", json);
        prefsEditor.commit();
    }

    public static void removeDismissedContact(String number) {
        ArrayList<String> dismissedContactsl = getDismissedContacts();
        if (dismissedContactsl.contains(number)) {
            // ArrayList.remove drops only the first occurrence, so a number added twice stays
            // listed once.
            dismissedContactsl.remove(number);
            Gson gson = new Gson();
            String json = gson.toJson(dismissedContactsl, new TypeToken<ArrayList<String>>() {
            }.getType());
            prefsEditor.putString("dismissedContacts", json);
            prefsEditor.commit();
        }
    }

    public static ArrayList<String> getDismissedContacts() {
        String json = prefs.getString("dismissedContacts", "");
        Gson gson = new Gson();
        // Gson returns null for the empty default, which becomes an empty list.
        ArrayList<String> dismissedContactsl = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return dismissedContactsl == null ? new ArrayList<String>() : dismissedContactsl;
    }



    /**
     * These display and search toggles default to true, except open-profile-on-tap, which defaults
     * to false.
     */
    public static boolean isSearchCallHistoryNumbers(){
        return prefs.getBoolean("is_search_call_history_numbers",true);
    }

    public static void setSearchCallHistoryNumbers(boolean pref){
        prefsEditor.putBoolean("is_search_call_history_numbers",pref).commit();
    }



    public static boolean isSearchCopiedHistoryNumbers(){
        return prefs.getBoolean("is_search_copied_history_numbers",true);
    }

    public static void setSearchCopiedHistoryNumbers(boolean pref){
        prefsEditor.putBoolean("is_search_copied_history_numbers",pref).commit();
    }

    public static boolean isOpenProfileOnCallHistoryTap(){
        return prefs.getBoolean("is_open_profile_on_call_history_tap",false);
    }

    public static void setOpenProfileOnCallHistoryTap(boolean pref){
        prefsEditor.putBoolean("is_open_profile_on_call_history_tap",pref).commit();
    }

    public static boolean isShowUnknownCaller(){
        return prefs.getBoolean("is_show_unknown_caller",true);
    }

    public static void setShowUnknownCaller(boolean pref){
        prefsEditor.putBoolean("is_show_unknown_caller",pref).commit();
    }

    public static boolean isShowPhonebookContacts(){
        return prefs.getBoolean("is_show_phonebook_contacts",true);
    }

    public static void setShowPhonebookContacts(boolean pref){
        prefsEditor.putBoolean("is_show_phonebook_contacts",pref).commit();
    }

    public static boolean isSendBlockedCallNotifications(){
        return prefs.getBoolean("is_send_notificatoins_of_blocked_calls",true);
    }

    public static void setSendBlockedCallNotifications(boolean pref){
        prefsEditor.putBoolean("is_send_notificatoins_of_blocked_calls",pref).commit();
    }

}
