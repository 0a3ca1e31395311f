/*
 * Keyboard panel with swipe support and dragging both switched off; everything else is inherited.
 */
package com.baidu;

public class BasicKeyboard extends KeyboardPanel {
    public BasicKeyboard(byte type) {
        super(type);
    }

    @Override
    protected boolean hasSwipeSupport() {
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }
}
