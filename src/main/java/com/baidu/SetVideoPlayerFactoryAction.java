package com.baidu;

import com.baidu.webkit.sdk.VideoPlayerFactory;

/** Gives the current web view the factory of its video players. */
class SetVideoPlayerFactoryAction implements Runnable {
    final HistoryWebViewControl control;
    final VideoPlayerFactory factory;

    SetVideoPlayerFactoryAction(HistoryWebViewControl control, VideoPlayerFactory factory) {
        this.control = control;
        this.factory = factory;
    }

    @Override
    public void run() {
        control.getCurrentWebView().setVideoPlayerFactory(factory);
    }
}
