/*
 * Shows one choice of the count-down gallery as focused or plain, using a pair of drawables that
 * can be swapped at any time. Only while focused does it pass its touches to the listener and
 * consume them; otherwise the ImageView handles them.
 */
package com.baidu.input.ime.aremotion;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * One record-type choice of the count-down gallery (0 video, 1 gif, 2 picture); focused it shows
 * its highlighted look and passes touches to the listener.
 */
public class CountDownImageView extends ImageView {
    /** Gets the touches on the focused choice. */
    public interface OnCountDownTouchListener {
        void onCountDownTouch(CountDownImageView currentSelect, MotionEvent event);
    }

    private int recordType;
    private boolean focused;
    /**
     * Plain colours used until setDrawables supplies real pictures.
     */
    private Drawable focusDrawable = new ColorDrawable(0xFFE64340);
    private Drawable unFocusedDrawable = new ColorDrawable(0x99FFFFFF);
    private OnCountDownTouchListener touchListener;

    public CountDownImageView(Context context) {
        super(context);
    }

    public CountDownImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int type) {
        recordType = type;
    }

    public void setOnCountDownTouchListener(OnCountDownTouchListener l) {
        touchListener = l;
    }

    /** Focused (true) or not; shows the matching look. */
    public void setDrawable(boolean focus) {
        // Stored so that setDrawables can reapply the same state with new pictures.
        focused = focus;
        setImageDrawable(focus ? focusDrawable : unFocusedDrawable);
    }

    public void setDrawables(Drawable focus, Drawable unfocused) {
        focusDrawable = focus;
        unFocusedDrawable = unfocused;
        // Redraws at once with the new pair in the current focus state.
        setDrawable(focused);
    }

    public Drawable getFocusDrawable() {
        return focusDrawable;
    }

    public Drawable getUnFocusedDrawable() {
        return unFocusedDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A choice that is unfocused or has no listener falls back to ImageView's default handling
        // and reports nothing.
        if (focused && touchListener != null) {
            touchListener.onCountDownTouch(this, event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
