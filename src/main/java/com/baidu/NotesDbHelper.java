/*
 * Opens notes.db at schema version 5. Creation and upgrade do nothing here; on a downgrade the
 * notes table is dropped before the base class handles the downgrade.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class NotesDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "bbr";
    private static final String NOTES_DB_NAME = "notes.db";

    public NotesDbHelper(Context context) {
        super(context, NOTES_DB_NAME, null, 5);
    }

    public void onCreate(SQLiteDatabase db) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped first, so it is gone even if the base call below throws.
        dropNotesTable(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // The base SQLiteOpenHelper.onDowngrade throws SQLiteException; catching it lets
                // opening continue with the dropped table.
                super.onDowngrade(db, oldVersion, newVersion);
            } catch (Exception e) { }
        }
    }

    private void dropNotesTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "notes");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
