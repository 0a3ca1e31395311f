/*
 * Creates the SQLite schema of the meeting notes. onCreate makes each table with IF NOT EXISTS, so
 * running it again only adds tables that are missing.
 */
package com.baidu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The meeting-note database: notes, members, their notes, audio, sentences and voice prints. */
public class NoteDatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "meeting_note.db";
    private static final int VERSION = 1;

    public NoteDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_note (note_id TEXT PRIMARY KEY, create_time TEXT, title TEXT,"
                + " status INTEGER DEFAULT 0, note_type INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                + " auto_save INTEGER DEFAULT 0, join_url TEXT, title_index INTEGER DEFAULT 0,"
                + " expected_num INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_member (id TEXT PRIMARY KEY, name TEXT)");
        // The composite key allows one row per member and note, with that member's status and last
        // sync time.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_member_note (member_id TEXT, note_id TEXT,"
                + " member_status INTEGER DEFAULT 0, last_sync_time TEXT, PRIMARY KEY (member_id, note_id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_audio (id TEXT PRIMARY KEY, url TEXT, note_id TEXT, stm TEXT,"
                + " end_time TEXT)");
        // One column list shared by both sentence tables, so t_sentence and t_merge_sentence
        // always have the same shape. Neither has a primary key, so duplicate rows are possible.
        String sentence = " (id TEXT, member_id TEXT, note_id TEXT, content TEXT, stm TEXT, etm TEXT,"
                + " start_time TEXT, end_time TEXT)";
        db.execSQL("CREATE TABLE IF NOT EXISTS t_sentence" + sentence);
        db.execSQL("CREATE TABLE IF NOT EXISTS t_merge_sentence" + sentence);
        db.execSQL("CREATE TABLE IF NOT EXISTS t_voice_print (sentence_id TEXT, note_id TEXT, vp_id TEXT,"
                + " vp_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_note_status (note_id TEXT PRIMARY KEY, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade adds any missing tables but changes no columns of existing ones. With VERSION
        // 1 it runs only once the version is raised.
        onCreate(db);
    }
}
