package com.baidu;

import android.view.animation.Animation;

/** When the old view has slid out, the pending removal of it runs. */
class SlideOutAnimationListener implements Animation.AnimationListener {
    final HistoryWebViewControl control;

    SlideOutAnimationListener(HistoryWebViewControl control) {
        this.control = control;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        control.runPendingAction();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
