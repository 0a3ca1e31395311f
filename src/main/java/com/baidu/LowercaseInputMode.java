/*
 * Keyboard panel that, on each candidate reset, binds every active key whose code is an ASCII
 * letter of either case to its slot, holding the input core's lock while it does so; it also
 * allows dragging.
 */
package com.baidu;

public class LowercaseInputMode extends KeyboardPanel {
    public LowercaseInputMode(final byte type) {
        super(type);
    }

    @Override
    protected final void resetCandidates() {
        this.processLetters();
    }

    private final void processLetters() {
        // Nothing is bound while the input core is absent; slots run from 1 to keyCount inclusive.
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                for (byte b = 1; b <= LayoutConfig.keyCount; b = (byte) (b + 1)) {
                    if (this.candidates[b] != null && this.candidates[b].active) {
                        final int keyCode = this.candidates[b].keyCode;
                        if ((keyCode >= 97 && keyCode <= 122) || (keyCode >= 65 && keyCode <= 90)) {
                            this.bindKeyMap(keyCode, b);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }
}
