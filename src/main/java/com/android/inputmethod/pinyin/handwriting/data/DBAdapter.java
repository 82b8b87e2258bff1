/*
 * Reads and writes name/value rows in the callaSettings table that DatabaseHelper creates, opening
 * the database through that helper on each call. CreateDB seeds the table once: if a row named
 * after the first entry of CallaData.databaseContents already exists it inserts nothing, otherwise
 * it adds one row per entry with a NULL value. The other methods pass their arguments straight to
 * SQLiteDatabase for this table.
 */
package com.android.inputmethod.pinyin.handwriting.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBAdapter {
    private DatabaseHelper dbHelper;
    private Context context;

    private static final String TAG = "DBAdapter";

    public static final String mDatabaseTable = "callaSettings";

    /**
     * Must match the column names in DatabaseHelper's CREATE TABLE, since each class builds its
     * SQL from its own copy.
     */
    private static final String mColumnName = "name";
    private static final String mColumnVaule = "value";

    public DBAdapter(Context mContext) {
        this.context = mContext;
        dbHelper = new DatabaseHelper(this.context);
    }

    public boolean CreateDB() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] databaseContents = CallaData.databaseContents;
        Cursor cursor = db.query(mDatabaseTable, 
                new String[] {mColumnName},
                mColumnName + "='" + databaseContents[0] + "'", 
                null, null, null, null);
        // Returns false only here; every other path, including one where an insert throws, returns
        // true.
        if (cursor == null) {
            db.close();
            return false;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(0)
                    .equalsIgnoreCase(databaseContents[0])) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.moveToNext();
        }
        // Each entry is a separate INSERT on the writable database; an exception stops the loop
        // and is ignored, and rows already inserted remain.
        try {
            for (String content : databaseContents) {
                dbHelper.getWritableDatabase().execSQL("INSERT INTO " 
                        + mDatabaseTable + " (" + mColumnName 
                        + ", " + mColumnVaule + ") VALUES(" 
                        + "'" + content + "'" 
                        + ", NULL);");
            }
        } catch (Exception e) {
        }
        cursor.close();
        db.close();
        return true;
    }

    public DatabaseHelper getDBHelper() {
        return dbHelper;
    }

    /**
     * Returns an open Cursor that the caller has to close.
     */
    public Cursor query(String[] projection, String selection, 
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(mDatabaseTable, projection, selection, 
                selectionArgs, null, null, sortOrder);
    }
    
    public int delete(String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(mDatabaseTable, where, whereArgs);
    }

    public long insert(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert(mDatabaseTable, null, values);
    }

    public int update(ContentValues values, String selection, 
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.update(mDatabaseTable, values, selection, selectionArgs);
    }

}
