package com.baidu;

import android.media.AudioManager;

/**
 * The sounds of the trial skin, played on the music stream.
 */
public class KeySoundFeedback extends ResSoundFeedback {

    @Override
    protected int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public int getSoundType() {
        return 4;
    }
}
