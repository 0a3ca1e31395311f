package com.baidu.facemoji.input.event;

/**
 * One input event from the soft keyboard: a code point (or -1) with its key code and touch
 * position, or a text with its key code.
 */
public class Event {
    public static final int NOT_A_CODE_POINT = -1;

    public final int mCodePoint;
    public final int mKeyCode;
    public final int mX;
    public final int mY;
    public final boolean mIsKeyRepeat;
    public final CharSequence mText;

    private Event(int codePoint, int keyCode, int x, int y, boolean isKeyRepeat, CharSequence text) {
        mCodePoint = codePoint;
        mKeyCode = keyCode;
        mX = x;
        mY = y;
        mIsKeyRepeat = isKeyRepeat;
        mText = text;
    }

    public static Event createSoftwareKeypressEvent(int codePoint, int keyCode, int x, int y,
                                                    boolean isKeyRepeat) {
        return new Event(codePoint, keyCode, x, y, isKeyRepeat, null);
    }

    public static Event createSoftwareTextEvent(CharSequence text, int keyCode) {
        return new Event(NOT_A_CODE_POINT, keyCode, -1, -1, false, text);
    }

    /** The code the keyboard state reacts to: the code point, or the key code without one. */
    public int getCode() {
        return mCodePoint != NOT_A_CODE_POINT ? mCodePoint : mKeyCode;
    }
}
