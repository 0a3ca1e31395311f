package com.baidu;

/**
 * A meeting-notes screen that NoteManager reports to through MeetingHandler: message 0 the notes
 * are loaded, 1 the selected notes are deleted, 2 editing ended.
 */
public interface MeetingView {
    void loadNotes();

    void onDeleteConfirmed();

    void onEditClosed();
}
