package com.baidu;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Helpers for the hover events that explore-by-touch sends: copies of an event to re-dispatch as a
 * touch, handing an unhandled hover to the view's own hover handling, and announcing hover
 * enter/exit to accessibility.
 */
public final class HoverConverter {
    private HoverConverter() {
    }

    /** A copy of the event that the caller may change and must recycle. */
    public static MotionEvent copy(MotionEvent event) {
        return MotionEvent.obtain(event);
    }

    /** A copy of a hover event, to be given a touch action and dispatched as a touch. */
    public static MotionEvent convert(MotionEvent event) {
        return MotionEvent.obtain(event);
    }

    /** Announces a hover entering or leaving the view. */
    public static void convert(View view, MotionEvent event) {
        convertHover(view, event);
    }

    public static void convertHover(View view, MotionEvent event) {
        if (view == null || event == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                break;
            default:
                break;
        }
    }

    /** Gives the event to the view's default hover handling (not to its hover listener). */
    public static void dispatch(View view, MotionEvent event) {
        if (view != null && event != null) {
            view.onHoverEvent(event);
        }
    }

    public static void dispatchHover(View view, MotionEvent event) {
        dispatch(view, event);
    }
}
