/*
 * Wraps a pluggable DelegatedView and forwards drawing, measuring, layout, window visibility, key
 * and touch callbacks to whichever delegate is current. The current delegate is either the loading
 * or the input delegate, chosen by showLoadingView or showInputView. Whenever no delegate is
 * current, each callback falls back to the plain View behaviour. Touch events reach the delegate
 * only while the keymap view manager reports this view as its current view, and a delegate that
 * returns false hands the event back to View. The window token always comes from the input
 * delegate, so setInputView must run before the framework asks for it.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Delegating View implementation.
 */
public class DelegatingView extends View {
    /** Loading view. */
    protected DelegatedView loadingView;

    /** Input view. */
    protected DelegatedView inputView;

    /** Currently shown delegate. */
    protected DelegatedView currentView;

    private boolean touchIgnored = false;

    private boolean visibleFlag = true;

    /**
     * Default constructor.
     *
     * @param context context.
     */
    public DelegatingView(Context context) {
        super(context);
    }

    /**
     * Set input view.
     *
     * @param view input view.
     */
    public void setInputView(DelegatedView view) {
        // Only stores the delegate; it is not drawn or sent events until showInputView makes it
        // current.
        this.inputView = view;
    }

    /**
     * @param view loading view.
     */
    public void setLoadingView(DelegatedView view) {
        // Stored only; showLoadingView must be called before this delegate gets any callbacks.
        this.loadingView = view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas) {
        // super.draw is not called, so View's own background and onDraw dispatch are skipped on
        // this path; the delegate draws everything, and with no delegate the view stays blank.
        if (currentView != null) {
            currentView.draw(canvas);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentView != null) {
            currentView.onDraw(canvas);
        }
    }

    /**
     * @param event The motion event.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both conditions must hold; while another view is current in the keymap manager, touches
        // go straight to the base View and the delegate never sees them.
        if ((currentView != null) && (InputCoreManager.imeService.getKeymapViewManager().isCurrentView(this))) {
            boolean dispatched = currentView.dispatchTouchEvent(event);
            // A delegate that declines the event (false) lets View's default dispatch run, so the
            // event is not lost.
            return dispatched ? dispatched : super.dispatchTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder getWindowToken() {
        IBinder inputToken = inputView.getBinderToken();

        // Falls back to this view's own window token when the input delegate has none.
        return inputToken != null ? inputToken : super.getWindowToken();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        // Besides the base handling, marks only the drawable's bounds as dirty, so a redraw covers
        // that rectangle rather than the whole view.
        invalidate(drawable.getBounds());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate's size is used when either desired dimension is non-zero; for example 0 by
        // 120 is applied as measured 0 by 120, while 0 by 0 falls back to the measure specs and
        // the delegate is not told.
        if ((currentView != null)
                && ((currentView.getDesiredWidth() != 0) || (currentView.getDesiredHeight() != 0))) {
            // The old size is read before setMeasuredDimension so the delegate receives a before
            // and after pair; on a first pass the old values are usually 0 and 0.
            int oldWidth = getMeasuredWidth();
            int oldHeight = getMeasuredHeight();
            setMeasuredDimension(currentView.getDesiredWidth(), currentView.getDesiredHeight());
            int newWidth = getMeasuredWidth();
            int newHeight = getMeasuredHeight();
            currentView.onMeasureChanged(oldWidth, oldHeight, newWidth, newHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (currentView != null) {
            // Runs after View's own layout, so the delegate sees the bounds this view has already
            // settled.
            currentView.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (currentView != null) {
            currentView.onWindowVisibilityChanged(visibility);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentView != null) {
            // The delegate gets the key first; View's default key handling runs only when the
            // delegate returns false.
            boolean handled = currentView.onKeyDown(keyCode, event);
            if (handled) {
                return handled;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Declared final so subclasses cannot bypass the same keymap manager check that
        // dispatchTouchEvent applies.
        if (currentView != null && (InputCoreManager.imeService.getKeymapViewManager().isCurrentView(this))) {
            boolean handled = currentView.onTouchEvent(event);
            return handled ? handled : super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    /** Show loading view. */
    public void showLoadingView() {
        // Only swaps the field; nothing is invalidated or remeasured here, so the caller must
        // trigger a redraw or layout for the change to show.
        currentView = loadingView;
    }

    /** Show input view. */
    public void showInputView() {
        currentView = inputView;
    }

}
