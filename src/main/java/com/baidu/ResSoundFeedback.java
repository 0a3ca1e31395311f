package com.baidu;

import android.content.Context;

import java.util.ArrayList;

/**
 * Key sounds that the current skin brings: slot 0 stays empty, the skin's sound i goes to slot
 * i + 1, and a key plays the first of them.
 */
public class ResSoundFeedback extends AbstractSoundFeedback {

    @Override
    public byte getSoundCount() {
        SoundConfig soundConfig = KeyMapSkin.cssLoader != null ? KeyMapSkin.cssLoader.textCache : null;
        return soundConfig == null ? 1 : (byte) (soundConfig.size() + 1);
    }

    @Override
    public void loadSounds(Context context) {
        soundIds[0] = -1;
        SoundConfig soundConfig = KeyMapSkin.cssLoader != null ? KeyMapSkin.cssLoader.textCache : null;
        if (soundConfig == null) {
            return;
        }
        for (int i = 0; i < soundConfig.size() && i + 1 < soundIds.length; i++) {
            soundIds[i + 1] = SoundHelper.loadSound(context, soundPool, i);
        }
    }

    @Override
    protected int getSoundIndex() {
        return soundIds != null && soundIds.length > 1 ? 1 : 0;
    }

    @Override
    public int getSoundType() {
        return 3;
    }
}
