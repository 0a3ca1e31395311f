package com.baidu;

import android.view.MotionEvent;
import android.view.View;

/**
 * A view owner that carries an accessibility helper and takes hover events for it.
 */
public interface HelperHolder {

    View getView();

    void setHelper(AccessibilityHelper helper);

    AccessibilityHelper getHelper();

    void setHoverListener(View.OnHoverListener listener);

    void clearHoverListener();

    /** Handles a hover event for the helper; by default hands it to the view. */
    default boolean onHover(View view, AccessibilityHelper helper, MotionEvent event) {
        return dispatchHover(view, helper, event);
    }

    /** Hands a hover event to the view while a helper is attached. */
    default boolean dispatchHover(View view, AccessibilityHelper helper, MotionEvent event) {
        if (view == null || helper == null || event == null) {
            return false;
        }
        return view.dispatchGenericMotionEvent(event);
    }

    /** Hands an event that was turned into a hover event to the view. */
    default boolean dispatch(View view, AccessibilityHelper helper, MotionEvent event) {
        return dispatchHover(view, helper, event);
    }
}
