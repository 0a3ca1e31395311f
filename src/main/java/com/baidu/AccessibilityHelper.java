/*
 * Exposes accessibility text and event sending for a single attached view, backed by an optional
 * text provider. Every text getter forwards to the provider only when the provider exists and
 * reports itself enabled; otherwise it returns null. attachView and detachView manage a weak
 * reference to the target and its hover listener. sendAccessibilityEvent needs an attached view
 * that is still alive, then stamps the event and hands it to that view's parent. The nested
 * interfaces declare callback signatures, and BooleanHolder is a mutable flag passed into
 * EventCallback.onEvent so a handler can set it.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.input.pub.CoreString;

import java.lang.ref.WeakReference;

@TargetApi(14)
public class AccessibilityHelper {
    protected Context context;
    protected AccessibilityTextProvider delegate;
    /**
     * Weak, so the helper alone does not keep the view alive; it is null until attachView and
     * reset to null by a successful detachView.
     */
    protected WeakReference<AccessibleView> viewRef;

    public AccessibilityHelper(Context context, AccessibilityTextProvider textProvider) {
        this.context = context;
        this.delegate = textProvider;
    }

    /**
     * Same guard as the other getters: a missing or disabled provider yields null, not an empty
     * string, so callers must handle null.
     */
    public String getText(int type) {
        if (delegate == null || !delegate.isEnabled())
            return null;
        return delegate.getText(type);
    }

    public String getDescription(int type) {
        if (delegate == null || !delegate.isEnabled())
            return null;
        return delegate.getDescription(type);
    }

    public String getHint(int type) {
        if (delegate == null || !delegate.isEnabled())
            return null;
        return delegate.getHint(type);
    }

    public String getLabel(int type) {
        if (delegate == null || !delegate.isEnabled())
            return null;
        return delegate.getLabel(type);
    }

    public String getStringByKey(String defaultStr) {
        if (delegate == null || !delegate.isEnabled())
            return null;
        return delegate.getStringByKey(defaultStr);
    }

    public String getFormattedText(int type, String contentDescription) {
        if (delegate == null || !delegate.isEnabled())
            return null;
        return delegate.getFormattedText(type, contentDescription);
    }

    @TargetApi(14)
    public interface ResultCallback {

        void onResult(KeyboardPanel keyboardView, CandidateItem items, int start);
    }

    @TargetApi(14)
    public interface EventCallback {

        void onEvent(CandidateBar candidateBar, CandidateBar.HitTarget target, int pos, BooleanHolder hasOnCandidateHandler);
    }

    @TargetApi(14)
    public interface ItemCallback {

        void onItem(CandidateList list, CandidateList.Cell cell, int pos);
    }

    /**
     * Announces a key press and the first candidate it brought.
     */
    public interface KeyHandler {

        void onKey(int keyCode, CoreString candidate);
    }

    public interface InputCallback {

        void onInput(byte type, CoreString cs);
    }

    @TargetApi(14)
    public interface CandidateCallback {

        void onCandidate(int step, CoreString cs, int nr);
    }

    /**
     * Mutable box so a callback can report a result back through its parameter.
     */
    public static class BooleanHolder {
        private boolean value;

        public BooleanHolder(boolean value) {
            this.value = value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }

    /**
     * A null target returns early and leaves any current attachment in place. Otherwise the old
     * view loses its hover listener before the new reference and listener are set.
     */
    public final void attachView(AccessibleView target, View.OnHoverListener onHoverListener) {
        if (target == null) {
            return;
        }
        detachView();
        this.viewRef = new WeakReference<>(target);
        target.setHoverListener(onHoverListener);
    }

    /**
     * If the referenced view has already been collected, this returns without clearing viewRef;
     * the next attachView overwrites it.
     */
    public final void detachView() {
        if (this.viewRef == null) {
            return;
        }
        AccessibleView target = this.viewRef.get();
        if (target == null) {
            return;
        }
        target.removeHoverListener();
        this.viewRef = null;
    }

    /**
     * Drops the event silently when the provider is missing or disabled, the event is null, or no
     * live view with a non-null getView() is attached.
     */
    final void sendAccessibilityEvent(Object source, AccessibilityEvent accessibilityEvent) {
        View view;
        if (this.delegate == null || !this.delegate.isEnabled() || accessibilityEvent == null) {
            return;
        }
        if (this.viewRef == null) {
            return;
        }
        AccessibleView target = this.viewRef.get();
        if (target == null || (view = target.getView()) == null) {
            return;
        }
        accessibilityEvent.setEnabled(true);
        // The class name comes from the source object's runtime class, so source must be non-null.
        accessibilityEvent.setClassName(source.getClass().getName());
        accessibilityEvent.setPackageName(this.context.getPackageName());
        // The event goes through the view's parent rather than being sent directly.
        view.getParent().requestSendAccessibilityEvent(view, accessibilityEvent);
    }
}
