/*
 * Base for objects that act for a DelegatingView: each view method is forwarded to the host given
 * at construction, so subclasses can post work, invalidate, lay out and query size or window data
 * without holding a view themselves. Every forwarding call checks the host first. With a null
 * host, void calls do nothing and queries return null, 0 or false. onShow and onHide swap the host
 * between its loading view and its input view and may be overridden.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

public abstract class ViewDelegate implements IViewDelegate {
    /**
     * Fixed at construction and may be null, so every method below checks it before use.
     */
    protected final DelegatingView hostView;

    public ViewDelegate(final DelegatingView hostView) {
        this.hostView = hostView;
    }

    /**
     * Removes only callbacks posted through the host, and with no host nothing is removed.
     */
    public final void removeCallbacks(final Runnable runnable) {
        if (this.hostView != null) {
            this.hostView.removeCallbacks(runnable);
        }
    }

    public final Context getContext() {
        if (this.hostView != null) {
            return this.hostView.getContext();
        }
        return null;
    }

    public final void postInvalidateDelayed(final long delayMilliseconds) {
        if (this.hostView != null) {
            this.hostView.postInvalidateDelayed(delayMilliseconds);
        }
    }

    /**
     * The delay is in milliseconds and the runnable runs on the UI thread; with no host it is
     * dropped and never runs.
     */
    public final void postDelayedRunnable(final Runnable runnable, final long delayMillis) {
        if (this.hostView != null) {
            this.hostView.postDelayed(runnable, delayMillis);
        }
    }

    public final Resources getResources() {
        if (this.hostView != null) {
            return this.hostView.getResources();
        }
        return null;
    }

    public final DelegatingView getHostView() {
        return this.hostView;
    }

    @TargetApi(14)
    public final void setOnHoverListener(final View.OnHoverListener onHoverListener) {
        if (this.hostView != null) {
            this.hostView.setOnHoverListener(onHoverListener);
        }
    }

    /**
     * The size is 0 before the host has been laid out as well as when there is no host.
     */
    public final int getWidth() {
        if (this.hostView != null) {
            return this.hostView.getWidth();
        }
        return 0;
    }

    public final int getHeight() {
        if (this.hostView != null) {
            return this.hostView.getHeight();
        }
        return 0;
    }

    /**
     * The boxed Boolean is unboxed, so a null argument throws NullPointerException when a host is
     * present.
     */
    public final void setFocusableFlag(final Boolean b) {
        if (this.hostView != null) {
            this.hostView.setFocusable(b.booleanValue());
        }
    }

    public final void invalidate(final Rect rect) {
        if (this.hostView != null) {
            this.hostView.invalidate(rect);
        }
    }

    public final void invalidate() {
        if (this.hostView != null) {
            this.hostView.invalidate();
        }
    }

    public final boolean isShown() {
        return this.hostView != null && this.hostView.isShown();
    }

    public final void requestLayout() {
        if (this.hostView != null) {
            this.hostView.requestLayout();
        }
    }

    public final void postInvalidate() {
        if (this.hostView != null) {
            this.hostView.postInvalidate();
        }
    }

    public final void postRunnable(final Runnable runnable) {
        if (this.hostView != null) {
            this.hostView.post(runnable);
        }
    }

    /**
     * The array must hold at least two ints, and it is left untouched when there is no host.
     */
    public final void getLocationOnScreen(final int[] array) {
        if (this.hostView != null) {
            this.hostView.getLocationOnScreen(array);
        }
    }

    public final ViewTreeObserver getViewTreeObserver() {
        if (this.hostView != null) {
            return this.hostView.getViewTreeObserver();
        }
        return null;
    }

    public final View getRootView() {
        if (this.hostView != null) {
            return this.hostView.getRootView();
        }
        return null;
    }

    public final void addOnLayoutChangeListener(final View.OnLayoutChangeListener onLayoutChangeListener) {
        if (this.hostView != null) {
            this.hostView.addOnLayoutChangeListener(onLayoutChangeListener);
        }
    }

    public final ViewParent getParent() {
        if (this.hostView != null) {
            return this.hostView.getParent();
        }
        return null;
    }

    public final void setLongClickable(final boolean longClickable) {
        if (this.hostView != null) {
            this.hostView.setLongClickable(longClickable);
        }
    }

    public final void removeOnLayoutChangeListener(final View.OnLayoutChangeListener onLayoutChangeListener) {
        if (this.hostView != null) {
            this.hostView.removeOnLayoutChangeListener(onLayoutChangeListener);
        }
    }

    public final IBinder getWindowToken() {
        if (this.hostView != null) {
            return this.hostView.getWindowToken();
        }
        return null;
    }

    /**
     * Shows the host's loading view; onHide switches the host back to its input view.
     */
    public void onShow() {
        if (this.hostView != null) {
            this.hostView.showLoadingView();
        }
    }

    public void onHide() {
        if (this.hostView != null) {
            this.hostView.showInputView();
        }
    }
}
