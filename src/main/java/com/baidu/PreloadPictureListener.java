package com.baidu;

import android.graphics.Picture;
import android.webkit.WebView;

/** The preload web view drew its first picture: the control may switch to it. */
class PreloadPictureListener implements WebView.PictureListener {
    final HistoryWebViewControl.ClickAwareControl control;

    PreloadPictureListener(HistoryWebViewControl.ClickAwareControl control) {
        this.control = control;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (control.preloadView != null) {
            control.onViewReady(control.preloadView);
        }
    }
}
