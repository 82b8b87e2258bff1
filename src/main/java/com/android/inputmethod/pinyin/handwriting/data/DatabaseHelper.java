/*
 * Opens or creates handwriting.db through SQLiteOpenHelper, defining the callaSettings table with
 * an autoincrement _id, a required name and an optional value. Raising mDatabaseVersion makes
 * onUpgrade drop the table and recreate it empty, discarding saved settings; a later
 * DBAdapter.CreateDB call then finds no seed row and inserts the defaults again.
 */
package com.android.inputmethod.pinyin.handwriting.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String mDatabaseName = "handwriting.db";
    private static final String TAG = "DatabaseHelper";

    private static final int mDatabaseVersion = 1;
    private static final String mDatabaseTable = "callaSettings";
    // key name
    private static final String mMainKey = "_id";

    // variable name
    private static final String mColumnName = "name";
    private static final String mColumnVaule = "value";

    public DatabaseHelper(Context context) {
        super(context, mDatabaseName, null, mDatabaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + mDatabaseTable + " (" 
                + mMainKey + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
                + mColumnName + " TEXT NOT NULL, " 
                + mColumnVaule + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + mDatabaseTable);
        onCreate(db);
    }
}
