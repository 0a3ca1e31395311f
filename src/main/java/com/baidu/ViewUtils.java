package com.baidu;

import android.view.View;

/** Null-safe view state checks. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Whether the view is attached to a window (and has its token). */
    public static boolean isAttached(View view) {
        return view != null && view.isAttachedToWindow() && view.getWindowToken() != null;
    }

    public static boolean isAttachedToWindow(View view) {
        return isAttached(view);
    }

    public static boolean isViewAttached(View view) {
        return isAttached(view);
    }

    /** Whether the view and all its ancestors are visible. */
    public static boolean isViewShown(View view) {
        return view != null && view.isShown();
    }

    public static boolean isShowing(View view) {
        return isViewShown(view);
    }

    /** Whether the view itself is VISIBLE. */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
