/*
 * Looks up numbering-plan data for a phone number in a local database and passes each row's fields
 * to a SimDataCallback. loadSimData opens the database, resolves the country code and runs the
 * query. For each row it calls onName, onLocation, onCity and onState in that order. onFinished
 * runs in the finally block, so it follows the rows, an early return or a caught error alike.
 * Everything runs synchronously on the calling thread.
 */
package com.cylemex.tracker.CallerDialog;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.database.NumberingPlanDatabase;

public class SimDataLoader {

    private final Context context;
    private NumberingPlanDatabase database;

    public interface SimDataCallback {

        void onName(String callerName);

        void onLocation(String callerLocation);

        void onCity(String callerCity);

        void onState(String callerState);

        void onFinished();
    }

    /**
     * Returns the stored default country code when a context was given, otherwise "".
     */
    private String getCountryCode() {

        String code = "";

        if (context != null) {
            code = PreferenceManager.getDefaultCountryCode();
        }

        return code;
    }

    public SimDataLoader(Context context) {
        this.context = context;
    }

    public void loadSimData(String number,String countryCode, SimDataCallback callback) {


        try {
            database = new NumberingPlanDatabase(context);
            database.open();

            String codeToQuerry = "";
            if(countryCode == null || countryCode.equalsIgnoreCase("")){
                codeToQuerry = getCountryCode();
            }else{
                codeToQuerry = countryCode;
            }
            // The code must parse as an int; an empty or non-numeric code throws
            // NumberFormatException, which the outer catch logs before onFinished runs.
            Cursor nameCursor = database.queryNumberingPlan(Integer.parseInt(codeToQuerry), number);
            if (nameCursor == null || nameCursor.getCount() < 0) {
                return;
            } else {
                try {
                    if (nameCursor.moveToFirst()) {
                        do {
                            String name = "";
                            // Columns are read by index: 4 is the name, 2 the city and 5 the
                            // state. A null name is reported as onName("").
                            if (nameCursor.getString(4) != null) {
                                name = nameCursor.getString(4);
                                callback.onName(name);
                            } else {
                                callback.onName("");
                            }

                            String city = "";
                            if (nameCursor.getString(2) != null) {
                                city = nameCursor.getString(2);
                            }

                            String state = "";
                            if (nameCursor.getString(5) != null) {
                                state = nameCursor.getString(5);
                                Log.d("State", " State :- " + nameCursor.getString(5));
                            } else {
                                state = "";
                            }

                            // Location needs both parts, state first: state "Texas" and city
                            // "Austin" give "Texas, Austin"; if either is empty, onLocation gets
                            // "".
                            if (!state.equalsIgnoreCase("") && !city.equalsIgnoreCase("")) {
                                callback.onLocation( state + ", " + city );
                            } else {
                                callback.onLocation("");
                            }

                            callback.onCity(city);

                            callback.onState(state);

                        } while (nameCursor.moveToNext());
                    }
                } catch (Exception ex) {
                    // An error on one row stops the loop, but callbacks already made for earlier
                    // rows stand, and the cursor is still closed below.
                    Log.d("error", "Error simdata get :- " + ex.getMessage());
                }
                nameCursor.close();

            }
        } catch (Exception ex) {
            Log.d("ErrorPrint", "getSimError :- " + ex.getMessage());

        } finally {
            // Closes the database and signals completion whether or not the lookup succeeded.
            database.close();
            callback.onFinished();
        }
    }
}
