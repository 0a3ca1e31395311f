/*
 * Opens the local SQLite database that holds the ar_emoji table at schema version 7. It creates
 * the table on first open. When the database on disk has a newer schema version than the one
 * requested, it drops the table and creates it again empty.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class ArEmojiDbHelper extends SQLiteOpenHelper {

    public ArEmojiDbHelper(Context context) {
        super(context, "ar_emoji.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        // Column names fill the placeholders by position, so the n-th name after the table name
        // goes into %(n+1)$s. The fight column (%8$s) defaults to 0, and IF NOT EXISTS keeps a
        // call on an existing table from failing.
        String createTable = "CREATE TABLE IF NOT EXISTS " + String.format(" %1$s(%2$s integer primary key autoincrement,%3$s text, %4$s text, %5$s text, %6$s text, %7$s text, %8$s integer default 0, %9$s text, %10$s integer, %11$s integer, %12$s integer,%13$s integer);",
                "ar_emoji",
                "id",
                "name",
                "url",
                "icon_url",
                "share_icon_url",
                "key",
                "fight",
                "submit",
                "time_stamp",
                "width",
                "height",
                "type");

        db.execSQL(createTable);
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "ar_emoji");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * SQLiteOpenHelper has onDowngrade only from API level 11, so the annotation marks that
     * target. Every row is lost on a downgrade.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table first. The default SQLiteOpenHelper.onDowngrade then
        // throws, and that exception is discarded here.
        dropTable(db);
        createTable(db);
        try {
            super.onDowngrade(db, oldVersion, newVersion);
        } catch (Exception e) {
        }
    }
}
