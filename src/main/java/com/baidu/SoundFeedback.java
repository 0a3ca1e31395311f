package com.baidu;

import android.content.Context;
import android.media.SoundPool;

/** A key sound (and vibration) player; SoundPlayerFactory gives the current one. */
public interface SoundFeedback {
    void playKeySound(Context context, int soundId);

    void updateReceivers(Context context, boolean register);

    int loadSound(String url, SoundPool.OnLoadCompleteListener listener);

    void unloadSound(int id);

    int playSound(int id);

    void pauseAll();

    void release();

    int getKeySound(int mode);

    void updateMode(int pressType);

    int getVibrateMode(int keyType);

    int resolveSoundId();

    void playWithVolume(Context context, float volume);

    /** Applies a sound mode; players without modes ignore it. */
    default void applyMode(Context context, int mode) {
    }

    /** The current sound mode (0 when the player has none). */
    default int getMode() {
        return 0;
    }

    /** Sets the key sound volume; players without volume ignore it. */
    default void applyVolume(Context context, float volume) {
    }
}
