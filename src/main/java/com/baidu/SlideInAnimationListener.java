package com.baidu;

import android.view.animation.Animation;

/** When the new view has slid in, the switch is over: its animation is cleared and switches are allowed again. */
class SlideInAnimationListener implements Animation.AnimationListener {
    final HistoryWebViewControl control;
    final HistoryWebViewControl.HistoryEntry entry;

    SlideInAnimationListener(HistoryWebViewControl control, HistoryWebViewControl.HistoryEntry entry) {
        this.control = control;
        this.entry = entry;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        control.clearViewAnimation(entry.webView);
        control.animating = false;
        entry.lastAccessTime = System.currentTimeMillis();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
