/*
 * Gives read access to a prebuilt numbering-plan database shipped as an asset. open copies the
 * asset to the app's database path once, then opens it through a helper whose create and upgrade
 * hooks do nothing, so the schema and rows come only from the asset. queryNumberingPlan then finds
 * the best prefix match for a number within one country code.
 */
package com.cylemex.tracker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NumberingPlanDatabase {

    /**
     * This instance's own connection, set by open(); call it before queryNumberingPlan. Closing
     * another instance leaves it open.
     */
    private SQLiteDatabase database;
    /**
     * Static, so each new instance replaces the context that copyFromAssets uses for all
     * instances.
     */
    private static Context appContext;
    private NumberingPlanOpenHelper helper;

    public NumberingPlanDatabase(Context context) {
        appContext = context;
        helper = new NumberingPlanOpenHelper(appContext);
    }

    public NumberingPlanDatabase open() {
        copyFromAssets();
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * On first use, puts the numbering plan shipped in the assets (call2location.db) at the database path.
     */
    private static void copyFromAssets() {
        File file = appContext.getDatabasePath("call2location.db");
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = appContext.getAssets().open("call2location.db");
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns 0 or -1; an IOException is only printed,
            // and open still goes on to getWritableDatabase.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        helper.close();
    }


    // Finds the longest numbering-plan prefix that matches the start of the number.
    public Cursor queryNumberingPlan(int countryCode  , String phoneNumber){

        // With MAX and no GROUP BY, SQLite returns the other columns from the row holding the
        // longest matching prefix, or one all-null row if none match. SUBSTR from 0 yields one
        // character fewer than its length, so prefix "98" is compared with the number's first 2
        // characters.
        String sqlQuery = "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan"
                + " where np_country_code="+countryCode+" and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)";
        Cursor mCursor = database.rawQuery(sqlQuery,new String[]{String.valueOf(phoneNumber)});
        if (mCursor!=null){
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public static class NumberingPlanOpenHelper extends SQLiteOpenHelper {


        NumberingPlanOpenHelper(Context context) {
            // A stored version below 3 runs onCreate or onUpgrade; both do nothing, so opening
            // only records version 3 in the file.
            super(context, "call2location.db", null, 3);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            onCreate(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

    }
}
