package com.android.inputmethod.keyboard;

import com.baidu.facemoji.keyboard.MoreKeySpec;

/**
 * One key of a Latin keyboard: what it types (a code point, a negative function code, or -4 with
 * an output text), what it shows, its more keys and its place in pixels.
 */
public class Key {
    public final int mCode;
    public final String mLabel;
    public final String mHintLabel;
    public final String mOutputText;
    public final MoreKeySpec[] mMoreKeys;
    public final int mX;
    public final int mY;
    public final int mWidth;
    public final int mHeight;

    public Key(int code, String label, String hintLabel, String outputText, MoreKeySpec[] moreKeys,
                int x, int y, int width, int height) {
        mCode = code;
        mLabel = label;
        mHintLabel = hintLabel;
        mOutputText = outputText;
        mMoreKeys = moreKeys;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public String getOutputText() {
        return mOutputText;
    }

    public boolean isOnKey(int x, int y) {
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }

    /** Squared distance from the point to the nearest edge of the key, 0 inside it. */
    public int squaredDistanceToEdge(int x, int y) {
        int dx = x < mX ? mX - x : (x >= mX + mWidth ? x - (mX + mWidth - 1) : 0);
        int dy = y < mY ? mY - y : (y >= mY + mHeight ? y - (mY + mHeight - 1) : 0);
        return dx * dx + dy * dy;
    }

    @Override
    public String toString() {
        return mLabel != null ? mLabel : String.valueOf(mCode);
    }
}
