package com.baidu;

import android.os.Handler;

import java.util.List;

/**
 * Loads the user's meeting notes from NoteStore and deletes them, away from the main thread, and
 * tells the screen through its handler: message 0 when the notes are loaded, 1 when deleting is
 * done. Without a handler (screen paused) the result is only kept.
 */
public class NoteManager {
    private volatile Handler handler;
    private volatile List<NoteSummary> notes;
    private volatile boolean loading;

    public NoteManager(Handler handler) {
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEmpty() {
        List<NoteSummary> current = notes;
        return current == null || current.isEmpty();
    }

    public List<NoteSummary> getNotes() {
        return notes;
    }

    public void loadNotes() {
        loading = true;
        ThreadPools.getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    notes = NoteStore.getInstance().listNoteSummaries(MeetingUtils.getCuidPrefix());
                } finally {
                    loading = false;
                    send(0);
                }
            }
        });
    }

    /**
     * Refreshes the list from the notes kept on this device (there is no server to sync with).
     * Returns true when a reload started; its result arrives as message 0.
     */
    public boolean syncNotes(String userId) {
        if (loading) {
            return false;
        }
        loadNotes();
        return true;
    }

    public void deleteNotes(final List<String> noteIds) {
        ThreadPools.getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (String id : noteIds) {
                    NoteStore.getInstance().deleteNote(id);
                }
                send(1);
            }
        });
    }

    private void send(int what) {
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(what);
        }
    }
}
