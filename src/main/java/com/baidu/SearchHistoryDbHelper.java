package com.baidu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search-history database: table "history" of search words with the tab they were searched
 * on, when they were last used and how often they were searched.
 */
public class SearchHistoryDbHelper extends SQLiteOpenHelper {

    public SearchHistoryDbHelper(Context context) {
        super(context, "search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " tab_type INTEGER DEFAULT 0, update_time INTEGER, uploaded_count INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
