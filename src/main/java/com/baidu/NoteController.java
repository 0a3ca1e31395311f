/*
 * Single shared NoteRepository that splits reads from writes. Inserts, edits and deletes of notes
 * are sent as intents to NoteService, and record limiting and cleaning to RecordService, so they
 * run inside those services after the call returns. Reads go straight to a NoteDao. Because the
 * write methods only start a service, their return values (null or 0) never report the outcome.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;

import com.baidu.input.ime.front.clipboard.RecordService;
import com.baidu.input.ime.front.note.Note;
import com.baidu.input.ime.front.note.NoteService;

import java.util.List;

public class NoteController implements NoteRepository {

    private static volatile NoteController instance;
    private final Context mContext;
    private final NoteRepository repository;

    private NoteController(Context ctx) {
        // The application context is used for starting services, so the singleton holds no
        // shorter-lived context.
        this.mContext = ctx.getApplicationContext();
        // The DAO gets the context as passed, not the application context.
        this.repository = new NoteDao(ctx);
    }

    public static NoteController getInstance(Context ctx) {
        if (instance == null) {
            synchronized (NoteController.class) {
                if (instance == null) {
                    instance = new NoteController(ctx);
                }
            }
        }
        return instance;
    }

    @Override
    public Note insert(Note note) {
        Intent intent = new Intent(this.mContext, NoteService.class);
        intent.setAction("INSERT_NOTE");
        intent.putExtra("extra_note", note);
        this.mContext.startService(intent);
        // The note is saved by the service later; callers cannot get the stored note from this
        // return value.
        return null;
    }

    @Override
    public Note edit(Note note) {
        Intent intent = new Intent(this.mContext, NoteService.class);
        intent.setAction("EDIT_NOTE");
        intent.putExtra("extra_note", note);
        this.mContext.startService(intent);
        return null;
    }

    @Override
    public int delete(Note[] notes) {
        Intent intent = new Intent(this.mContext, NoteService.class);
        intent.setAction("DELETE_NOTES");
        intent.putExtra("extra_notes", notes);
        this.mContext.startService(intent);
        return 0;
    }

    @Override
    public void limitRecords(int count) {
        // Record trimming goes to RecordService, not NoteService, with the maximum count as an
        // extra.
        Intent intent = new Intent(this.mContext, RecordService.class);
        intent.setAction("LIMIT_RECORDS");
        intent.putExtra("extra_max_count", count);
        this.mContext.startService(intent);
    }

    @Override
    public int cleanRecords() {
        Intent intent = new Intent(this.mContext, RecordService.class);
        intent.setAction("CLEAN_RECORDS");
        this.mContext.startService(intent);
        return 0;
    }

    @Override
    public List<Note> list() {
        // Reads bypass the services, so they can run before a queued write has been applied.
        return repository.list();
    }

    @Override
    public int count() {
        return repository.count();
    }

    @Override
    public int getTotalCount() {
        return repository.getTotalCount();
    }

    @Override
    public Note getLatest() {
        return repository.getLatest();
    }

    @Override
    public Note get(String key) {
        return repository.get(key);
    }
}
