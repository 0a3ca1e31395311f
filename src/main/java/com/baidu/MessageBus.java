package com.baidu;

/**
 * Playback of a note's recording; listeners hear prepared, start, position, pause, complete and
 * errors.
 */
public interface MessageBus {
    void addPlayerListener(NoteStateCallback listener);

    void setDataSource(String path);

    void prepareAsync();

    void play();

    /** Plays from start ms to end ms, then pauses. */
    void playRange(int start, int end);

    void pause();

    boolean isPlaying();

    /** Length in ms (0 until prepared). */
    int getDuration();

    void seekTo(int millisecond);

    /** Loudness of the recording as the wave view measured it (volume count). */
    void setVolume(int volumeNum);

    void release();
}
