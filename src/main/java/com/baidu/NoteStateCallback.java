package com.baidu;

/**
 * The playback of a note's recording.
 */
public interface NoteStateCallback {
    void onPlayerPrepared(int status);

    /** 0 general, 1 file unreadable, 2 and 3 prepare failed (3: nothing to play). */
    void onPlayerError(int reason);

    void onPlayerStart();

    void onPlayerPostion(long duration, float progress);

    void onSeekComplete(long millisecond, float progress);

    void onPlayerPause();

    void onPlayerComplete();
}
