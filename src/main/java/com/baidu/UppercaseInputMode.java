/*
 * Keyboard panel for upper-case input. A candidate reset capitalizes the key labels for the type
 * groups and shift states that call for it, may switch on autofix, clears the candidates, and
 * turns caps lock on in layout mode 0. Gesture moves cancel a pending letter that the gesture
 * handler disables, and types 33 and 35 accept extra characters as alphanumeric.
 */
package com.baidu;

public final class UppercaseInputMode extends KeyboardPanel {
    public UppercaseInputMode(final byte type) {
        super(type);
    }

    @Override
    protected final void resetCandidates() {
        final int layoutType = this.inputSettings.typeGroup;
        // Group 32 capitalizes when unshifted and may turn on autofix. Group 16 capitalizes only
        // when unshifted with language flag 1, and otherwise resets that flag to the default case
        // mode. Other groups skip both steps.
        if (layoutType != 16) {
            if (layoutType == 32) {
                if (LayoutConfig.shiftState == 0) {
                    this.capitalizeCandidates();
                }
                if (!InputCoreManager.autofixBlocked && this.inputSettings.type == 33 && InputCoreManager.settingFlags[53]) {
                    InputCoreManager.inputCore.PlSetKeyMapAutofix();
                }
            }
        } else if (LayoutConfig.shiftState == 0 && this.inputSettings.langFlag == 1) {
            this.capitalizeCandidates();
        } else {
            this.inputSettings.langFlag = ImeSettings.defaultCaseMode;
        }
        this.setCandidates(null);
        if (InputCoreManager.layoutMode == 0) {
            this.capsLockEnabled = true;
        }
    }

    @Override
    protected final void onGestureMove(final int x, final int y) {
        if (!this.keyDispatcher.handled) {
            final int pendingKey = this.keyDispatcher.pendingKey;
            // Keys of the 0x80000 class carry a letter in the low byte, and subtracting 65 gives
            // its index; for example, 0x80043 gives 2.
            if ((0xFF0000 & pendingKey) == 0x80000 && !this.gestureHandler.isLetterEnabled((pendingKey & 0xFF) - 65)) {
                this.keyDispatcher.reset();
            }
        }
    }

    private final void capitalizeCandidates() {
        for (byte b = 1; b <= LayoutConfig.keyCount; b = (byte) (b + 1)) {
            if (this.candidates[b] != null && this.candidates[b].active) {
                final int displayChar = this.candidates[b].mainCode;
                // Codes outside 1..127 are zeroed and left unbound, and other ASCII codes are
                // bound with their value; for example, 'q' (113) becomes 81, while '1' stays 49.
                if (displayChar <= 0 || displayChar >= 128) {
                    this.candidates[b].mainCode = 0;
                } else {
                    int upperChar = displayChar;
                    // Shift lowercase ASCII letters to uppercase
                    if (displayChar >= 97) {
                        upperChar = displayChar;
                        if (displayChar <= 122) {
                            this.candidates[b].mainCode = (upperChar = displayChar - 32);
                        }
                    }
                    this.bindKeyMap(upperChar, b);
                }
            }
        }
        super.fullKeyMode = true;
    }

    @Override
    protected final boolean isAlphaNumeric(final char ch) {
        switch (this.inputSettings.type) {
            case 33: {
                return super.isAlphaNumeric(ch) || ch == '\'';
            }
            case 35: {
                return super.isAlphaNumeric(ch) || ch == '\'' || ch == '*';
            }
            default: {
                return super.isAlphaNumeric(ch);
            }
        }
    }
}
