/*
 * Creates and opens a version-1 SQLite database with one "info" table of contact fields. The table
 * is built only when the database is first created, and upgrades leave the schema untouched.
 */
package com.baidu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InfoDbHelper extends SQLiteOpenHelper {

    InfoDbHelper(Context context) {
        // The cursor factory is null, so the default cursors are used; raising the version number
        // would route through onUpgrade, which changes nothing.
        super(context, "information.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement harmless if the table is already there, and
        // AUTOINCREMENT stops row ids from being reused after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS info(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "role VARCHAR, " +
                    "mobile VARCHAR, " +
                    "qq VARCHAR, " +
                    "weixin VARCHAR, " +
                    "officeaddress VARCHAR, " +
                    "homeaddress VARCHAR, " +
                    "email VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }
}
