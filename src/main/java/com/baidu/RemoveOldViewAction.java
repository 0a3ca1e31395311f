/*
 * Clears the old view's animation, removes the view from the control's web view host, and then
 * releases the snapshot if one was given.
 */
package com.baidu;

import android.view.View;

/** Removes the view slid out of sight and frees its snapshot. */
class RemoveOldViewAction implements Runnable {
    final HistoryWebViewControl control;
    final View oldView;
    final HistoryWebViewControl.SnapshotView snapshot;

    RemoveOldViewAction(HistoryWebViewControl control, View oldView, HistoryWebViewControl.SnapshotView snapshot) {
        this.control = control;
        this.oldView = oldView;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        control.clearViewAnimation(oldView);
        control.getWebViewHost().removeView(oldView);
        // The snapshot may be null; then only the view is removed.
        if (snapshot != null) {
            snapshot.release();
        }
    }
}
