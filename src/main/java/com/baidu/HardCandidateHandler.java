package com.baidu;

import com.baidu.input_heisha.ImeService;

/**
 * Candidate choosing with a hardware keyboard: the keys that pick a candidate (the digit keys)
 * and the candidate list layout they give. Subclasses stand for the 12-key and the full keyboard.
 * It is the candidate view's bar in hardware mode (switchCandHandler hands it as the soft panel's).
 */
public abstract class HardCandidateHandler extends DefaultModeView {
    protected static ImeService service;

    /** Layout of the hardware candidate list: one cell for each picking key. */
    public ListConfig config = new ListConfig();
    protected CandidateItem[] keys;

    public static void init(ImeService imeService) {
        service = imeService;
    }

    public void setKeys(CandidateItem[] keys) {
        this.keys = keys;
        int count = 0;
        if (keys != null) {
            for (CandidateItem key : keys) {
                if (key != null && isPickKey(key.keyCode)) {
                    count++;
                }
            }
        }
        config.cellCount = count > 0 ? count : getDefaultCount();
        config.visibleCount = config.cellCount;
    }

    /** Whether the key code picks a candidate. */
    protected abstract boolean isPickKey(int keyCode);

    protected abstract int getDefaultCount();
}
