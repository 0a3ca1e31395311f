/*
 * Stores quick notes in one SQLite table through NotesDbHelper. Every operation calls open(),
 * which creates the table if it is missing. All reads go through query(), which skips rows flagged
 * deleted and orders by time, newest first. Deleting sets the flag only, and cleanRecords drops
 * flagged rows. restore and insert share one path, so a restored note replaces any row with its
 * key.
 */
package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.input.ime.front.note.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The quick notes in the "notes" table of notes.db. Deleting only marks a note; cleanRecords
 * removes the marked ones for good. Lists run newest first.
 */
public class NoteDao implements NoteRepository, ListRestorer<Note> {
    private static final String TABLE = "notes";
    private final NotesDbHelper helper;

    public NoteDao(Context context) {
        this.helper = new NotesDbHelper(context.getApplicationContext());
    }

    private SQLiteDatabase open() {
        // The CREATE runs on every open, so any first call finds the table in place.
        SQLiteDatabase db = helper.getWritableDatabase();
        // NotesDbHelper creates no tables itself.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (note_key TEXT PRIMARY KEY, content TEXT, time INTEGER, deleted INTEGER DEFAULT 0)");
        return db;
    }

    private static Note read(Cursor cursor) {
        // The column indexes match the projection order in query: key, content, time.
        return new Note(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
    }

    private List<Note> query(String where, String[] args, String limit) {
        List<Note> notes = new ArrayList<>();
        // The cursor closes when the block ends, even when reading fails; a limit of "1" keeps
        // just the newest match.
        try (Cursor cursor = open().query(TABLE, new String[]{"note_key", "content", "time"}, where, args,
                null, null, "time DESC", limit)) {
            while (cursor.moveToNext()) {
                notes.add(read(cursor));
            }
        }
        return notes;
    }

    @Override
    public List<Note> list() {
        return query("deleted = 0", null, null);
    }

    @Override
    public int count() {
        return count("deleted = 0");
    }

    /** Notes including the deleted ones not cleaned yet. */
    @Override
    public int getTotalCount() {
        return count(null);
    }

    private int count(String where) {
        try (Cursor cursor = open().query(TABLE, new String[]{"COUNT(*)"}, where, null, null, null, null)) {
            // COUNT(*) always yields one row, so 0 comes back for an empty table; the fallback
            // covers a cursor without rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    @Override
    public Note get(String key) {
        // A note flagged deleted counts as missing here, so the result is null.
        List<Note> notes = query("note_key = ? AND deleted = 0", new String[]{key}, "1");
        return notes.isEmpty() ? null : notes.get(0);
    }

    @Override
    public Note getLatest() {
        List<Note> notes = query("deleted = 0", null, "1");
        return notes.isEmpty() ? null : notes.get(0);
    }

    /** Keeps the newest limit notes and deletes the older ones. */
    @Override
    public void limitRecords(int limit) {
        List<Note> notes = list();
        // Example: 5 notes and limit 3 flag the two oldest, at indexes 3 and 4. A negative limit
        // counts as 0 and flags every note.
        for (int i = Math.max(0, limit); i < notes.size(); i++) {
            markDeleted(notes.get(i).key);
        }
    }

    @Override
    public Note insert(Note note) {
        // Changes the given note in place: no key gets a random UUID and time 0 becomes now, and
        // the same object is returned.
        if (note.key == null) {
            note.key = UUID.randomUUID().toString();
        }
        if (note.time == 0) {
            note.time = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put("note_key", note.key);
        values.put("content", note.content);
        values.put("time", note.time);
        values.put("deleted", 0);
        // REPLACE overwrites a row with the same key and sets deleted back to 0, so inserting a
        // flagged key shows it again.
        open().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return note;
    }

    @Override
    public Note edit(Note note) {
        ContentValues values = new ContentValues();
        values.put("content", note.content);
        // Editing moves the note to the top of the newest-first lists.
        values.put("time", System.currentTimeMillis());
        int rows = open().update(TABLE, values, "note_key = ?", new String[]{note.key});
        // The note is read back through get, so the result is null when no row has the key, and
        // also when the updated row is flagged deleted.
        return rows > 0 ? get(note.key) : null;
    }

    @Override
    public int delete(Note[] notes) {
        int deleted = 0;
        for (Note note : notes) {
            // Adds the rows each key matched: an unknown key adds 0, and a key given twice counts
            // twice.
            deleted += markDeleted(note.key);
        }
        return deleted;
    }

    private int markDeleted(String key) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return open().update(TABLE, values, "note_key = ?", new String[]{key});
    }

    @Override
    public int cleanRecords() {
        // Returns how many flagged rows were removed for good.
        return open().delete(TABLE, "deleted = 1", null);
    }

    /** Puts back notes read from a backup; ones with the same key are replaced. */
    @Override
    public void restore(List<Note> notes) {
        if (notes == null) {
            return;
        }
        for (Note note : notes) {
            insert(note);
        }
    }
}
