/*
 * Supplies two raw sound resources to the resource-based sound feedback base class, and reports 3
 * as its sound type.
 */
package com.baidu;

import com.baidu.input_heisha.R;

public class KeySoundPlayer extends AbstractResSoundFeedback {
    /** Sound resource IDs. */
    final int[] soundResIds = new int[] {
            R.raw.key_ch,
            R.raw.key_func
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected int[] getSoundResIds() {
        return soundResIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSoundType() {
        return 3;
    }
}
