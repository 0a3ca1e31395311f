package com.baidu;

import android.view.View;

/**
 * Helpers of the composing-text (preedit) view.
 */
public final class PreeditHelper {
    /** Type of the TypedItem posted when the caret of the composing text moved. */
    public static final byte CARET_MOVED = 2;

    private PreeditHelper() {
    }

    /** Whether the composing text is wider than its view, in either direction. */
    public static boolean canScroll(View view) {
        return view != null && (view.canScrollHorizontally(1) || view.canScrollHorizontally(-1));
    }

    /** The preedit may switch to its edit mode while text is being composed. */
    public static boolean canSwitch(View view) {
        return view != null && view.isShown() && InputCoreManager.composingActive;
    }

    /** The colour of the dotted underline: halfway between text and background. */
    public static int getUnderlineColor(int background, int text) {
        int a = (((background >>> 24) & 0xFF) + ((text >>> 24) & 0xFF)) / 2;
        int r = (((background >> 16) & 0xFF) + ((text >> 16) & 0xFF)) / 2;
        int g = (((background >> 8) & 0xFF) + ((text >> 8) & 0xFF)) / 2;
        int b = ((background & 0xFF) + (text & 0xFF)) / 2;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Tells the bus that the caret of the composing text moved. */
    public static void notifyChanged() {
        EventBus.getInstance().post(new TypedItem(CARET_MOVED));
    }
}
