/*
 * Keyboard panel whose key rebuild skips the base class and just clears the candidate keys.
 */
package com.baidu;

public final class PlainKeyboard extends KeyboardPanel {
    public PlainKeyboard(byte b) {
        super(b);
    }

    @Override
    protected final void resetCandidates() {
        setCandidates(null);
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }
}
