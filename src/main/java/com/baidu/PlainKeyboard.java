/*
 * Keyboard panel with no dragging, whose every reset clears the candidate keys to null.
 */
package com.baidu;

public final class PlainKeyboard extends KeyboardPanel {
    public PlainKeyboard(byte type) {
        super(type);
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
