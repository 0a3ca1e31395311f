/*
 * Keyboard panel that allows dragging and, after the inherited candidate reset, binds each active
 * letter key's code to its slot index in the input core's key map. Those calls run while holding
 * the core's monitor.
 */
package com.baidu;

public class LetterKeyboard extends KeyboardPanel {
    public LetterKeyboard(byte type) {
        super(type);
    }

    @Override
    protected final void resetCandidates() {
        super.resetCandidates();
        sendLetterKeys();
    }

    private final void sendLetterKeys() {
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                for (byte b = 1; b <= LayoutConfig.keyCount; b = (byte) (b + 1)) {
                    // Skips null or inactive slots and any code outside 97–122 and 65–90; an
                    // uppercase code is bound unchanged, so 65 maps as 65.
                    if (!(this.candidates[b] == null || !this.candidates[b].active || (this.candidates[b].keyCode < 97 || this.candidates[b].keyCode > 122) && (this.candidates[b].keyCode < 65 || this.candidates[b].keyCode > 90))) {
                        bindKeyMap(this.candidates[b].keyCode, b);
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
