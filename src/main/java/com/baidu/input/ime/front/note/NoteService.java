/*
 * Runs on the IntentService worker thread, one intent at a time, and maps each action to a NoteDao
 * call: INSERT_NOTE and EDIT_NOTE unpack a single Note, while DELETE_NOTES unpacks an array. A
 * fresh NoteDao is created for every intent handled.
 */
package com.baidu.input.ime.front.note;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;

import com.baidu.NoteDao;

/**
 * Writes quick notes away from the caller's thread: INSERT_NOTE and EDIT_NOTE carry the note in
 * "extra_note", DELETE_NOTES the notes in "extra_notes".
 */
public class NoteService extends IntentService {

    public NoteService() {
        super("NoteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with no action are dropped before any NoteDao is built; an unknown action
        // reaches the default branch and does nothing.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        NoteDao dao = new NoteDao(this);
        switch (intent.getAction()) {
            case "INSERT_NOTE": {
                // A missing extra gives null and the insert is skipped.
                Note note = intent.getParcelableExtra("extra_note");
                if (note != null) {
                    dao.insert(note);
                }
                break;
            }
            case "EDIT_NOTE": {
                Note note = intent.getParcelableExtra("extra_note");
                if (note != null) {
                    dao.edit(note);
                }
                break;
            }
            case "DELETE_NOTES": {
                // The extra comes back as Parcelable[], not Note[], so each entry is cast one by
                // one; every entry has to be a Note.
                Parcelable[] extras = intent.getParcelableArrayExtra("extra_notes");
                if (extras != null) {
                    Note[] notes = new Note[extras.length];
                    for (int i = 0; i < extras.length; i++) {
                        notes[i] = (Note) extras[i];
                    }
                    dao.delete(notes);
                }
                break;
            }
            default:
                break;
        }
    }
}
