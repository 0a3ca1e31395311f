/*
 * Runs the slide of a page switch: the old view slides out in one direction and the new entry's
 * web view slides in from the other. Removing the old view is done by RemoveOldViewAction, either
 * at once or when the slide-out ends. The control's animating flag is cleared here only when there
 * is no slide-in to run.
 */
package com.baidu;

import android.view.View;
import android.view.animation.Animation;

/**
 * The animated part of a switch on API 20 and below: the old view slides out and is removed, the
 * new view (already in the old view's slot) slides in.
 */
class DelayedSwitchTask implements Runnable {
    final HistoryWebViewControl control;
    final HistoryWebViewControl.SnapshotView snapshot;
    final View oldView;
    final boolean animToLeft;
    final HistoryWebViewControl.HistoryEntry newEntry;

    DelayedSwitchTask(HistoryWebViewControl control, HistoryWebViewControl.SnapshotView snapshot, View oldView,
            boolean animToLeft, HistoryWebViewControl.HistoryEntry newEntry) {
        this.control = control;
        this.snapshot = snapshot;
        this.oldView = oldView;
        this.animToLeft = animToLeft;
        this.newEntry = newEntry;
    }

    @Override
    public void run() {
        // One removal action is shared by both paths, so the old view is removed at once when
        // there is no animation, or only after its slide-out ends.
        final RemoveOldViewAction removal = new RemoveOldViewAction(control, oldView, snapshot);
        // The two slides use opposite signs, 1 for out and -1 for in when animToLeft is true, so
        // both views move in the same direction.
        Animation out = control.createSlideOutAnimation(animToLeft ? 1f : -1f, 0f);
        if (out == null) {
            removal.run();
        } else {
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removal.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Clears any animation still on the view before starting the new one.
            control.clearViewAnimation(oldView);
            oldView.startAnimation(out);
        }
        Animation in = control.createSlideInAnimation(animToLeft ? -1f : 1f, 0f);
        if (in == null || newEntry.webView == null) {
            // With no slide-in to wait for, the switch counts as finished here and the animating
            // flag is reset.
            control.animating = false;
            return;
        }
        in.setAnimationListener(new SlideInAnimationListener(control, newEntry));
        control.clearViewAnimation(newEntry.webView);
        newEntry.webView.startAnimation(in);
    }
}
