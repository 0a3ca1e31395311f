package com.baidu;

import android.content.Context;

/**
 * Key sounds from bundled raw resources: slot i holds getSoundResIds()[i]; the first is the
 * sound of character keys, the second that of function keys.
 */
public abstract class AbstractResSoundFeedback extends AbstractSoundFeedback {

    protected abstract int[] getSoundResIds();

    @Override
    public byte getSoundCount() {
        return (byte) getSoundResIds().length;
    }

    @Override
    public void loadSounds(Context context) {
        int[] resIds = getSoundResIds();
        for (int i = 0; i < resIds.length && i < soundIds.length; i++) {
            soundIds[i] = soundPool.load(context, resIds[i], 1);
        }
    }

    /** Mode 0 is a character key, any other mode a function key. */
    @Override
    protected int getSoundIndex() {
        return mode != 0 && getSoundResIds().length > 1 ? 1 : 0;
    }
}
