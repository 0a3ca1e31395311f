/*
 * Runs the pager's main-thread state machine: each message the controller posts is dispatched here
 * by its what code and acted on through the controller's package-visible fields and methods.
 * Snapshot capture requests draw a web view into a bitmap, and a complete set of snapshots shows
 * the pager. A programmatic or fling step then schedules an automatic scroll. Timeouts,
 * cancellations and idle scroll states fall back to navigating directly or resetting the
 * controller, and animation start and finish are forwarded to the web view client extension. Each
 * case checks the controller state that the controller itself changes, so a message only acts
 * while that state still matches.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * Handler bound to whatever looper it is given; the controller passes the main looper, so every
 * case below runs on the UI thread.
 */
class PagerMessageHandler extends Handler {

    /**
     * Shared controller whose fields are read and written directly by the cases below.
     */
    final WebViewPagerController controller;

    PagerMessageHandler(WebViewPagerController controller, Looper main) {
        super(main);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // release() sets these fields to null, so any message still queued after release falls out
        // here without effect.
        if (null == controller.mSnapshotList || null == controller.mWebViewPager
                || null == controller.mWebView) {
            return;
        }
        switch (msg.what) {
            case WebViewPagerController.MSG_WHAT_SHOW_PAGER:
                // Showing is only valid from INIT; once the state has moved to SLIDE or back to
                // NOT_READY, a late SHOW_PAGER is ignored.
                if (WebViewPagerController.PAGER_STATE_INIT != controller.getWebViewPagerState()) {
                    return;
                }
                // A second pointer seen by interceptTouch aborts the transition instead of showing
                // the pager.
                if (controller.multiTouch) {
                    controller.resetController();
                    return;
                }
                if (controller.mWebViewPager != null) {
                    // The adapter is attached again on every show because resetController detaches
                    // it with setAdapter(null).
                    controller.mWebViewPager.setAdapter(controller.getSnapshotAdapter());
                    controller.mWebViewPager.getAdapter().notifyDataSetChanged();
                }
                // activeItemIndex is 1 for back and 0 for forward, as set by
                // prepareWebViewSnapshot; -1 means no slot was chosen, so the step is taken
                // without the pager and the controller resets.
                if (-1 != controller.activeItemIndex) {
                    if (null != controller.mWebViewPager) {
                        controller.mWebViewPager.setCurrentItem(controller.activeItemIndex);
                    }
                    BdLog.d(WebViewPagerFeature.LOG_TAG,
                            " mActiveItemIndex = " + controller.activeItemIndex);
                    controller.setPagerVisibility(View.VISIBLE);
                    controller.setWebViewPagerState(WebViewPagerController.PAGER_STATE_SLIDE);
                    // pendingStep is nonzero only for handleStep or a fling; the pager then
                    // scrolls itself after 200 - 120 = 80 ms instead of waiting for the user to
                    // drag.
                    if (0 != controller.pendingStep) {
                        BdLog.d(WebViewPagerFeature.LOG_TAG,
                                " visible  Step1 = " + controller.pendingStep);
                        controller.mHandler
                                .sendMessageDelayed(controller.mHandler.obtainMessage(
                                        WebViewPagerController.MSG_WHAT_START_SCROLL_PAGER), 200 - 120);
                    }
                } else {
                    controller.goBackOrForward(false);
                }
                break;
            case WebViewPagerController.MSG_WHAT_DO_UPDATE_IMAGE:
                // requestCapture packs the slot (0 left, 1 right) into arg1 and the view to draw
                // into obj.
                BdWebView webView = (BdWebView) msg.obj;
                Bitmap bitmap = controller.drawWebView(webView);
                // updateSnapshot posts SHOW_PAGER once every slot is filled, or abandons the
                // transition when drawWebView returned null.
                controller.updateSnapshot(bitmap, msg.arg1);
                break;
            case WebViewPagerController.MSG_WHAT_CANCEL_BACKWARD_PAGER:
                controller.goBackOrForward(false);
                break;
            case WebViewPagerController.MSG_ACTION_PAGER_RESET:
                // Only a sliding pager is reset; the 2000 ms reset posted when scrolling goes idle
                // does nothing in any other state.
                if (WebViewPagerController.PAGER_STATE_SLIDE == controller.getWebViewPagerState()) {
                    controller.resetController();
                } else {
                    return;
                }
                break;
            case WebViewPagerController.MSG_WHAT_WEBVIEW_SNAPSHOT_TIMEOUT:
                // Posted 1000 ms after the transition starts; if the snapshots are still not ready
                // (state INIT), the step is taken directly and the controller resets.
                if (WebViewPagerController.PAGER_STATE_INIT == controller.getWebViewPagerState()) {
                    BdLog.d(WebViewPagerFeature.LOG_TAG, " capture timeout");
                    controller.goBackOrForward(false);
                } else {
                    return;
                }
                break;
            case WebViewPagerController.MSG_WHAT_ANIMATION_START:
                if (null == controller.mWebView) {
                    return;
                }
                BdSailorWebViewClientExt webViewClientExt = controller.mWebView.getWebViewExt()
                        .getWebViewClientExt();
                if (null == webViewClientExt) {
                    return;
                }
                BdWebView current = controller.mWebView.getCurrentWebView();
                // The client is only told when the current view is alive and its vertical scroll
                // offset is not negative.
                if (null != current && !current.isDestroyed() && current.getWebView().getScrollY()
                        >= 0) {
                    webViewClientExt
                            .onGoBackOrForwardAnimationStart(controller.mWebView, msg.arg1);
                }
                break;
            case WebViewPagerController.MSG_WHAT_ANIMATION_FINISH:
                if (null == controller.mWebView) {
                    return;
                }
                BdSailorWebViewClientExt webViewClientExt2 = controller.mWebView.getWebViewExt()
                        .getWebViewClientExt();
                if (null == webViewClientExt2) {
                    return;
                }
                BdWebView current2 = controller.mWebView.getCurrentWebView();
                if (null != current2 && !current2.isDestroyed() && current2.getWebView().getScrollY()
                        >= 0) {
                    webViewClientExt2.onGoBackOrForwardAnimationFinish(controller.mWebView,
                            msg.arg1);
                }
                break;
            case WebViewPagerController.MSG_WHAT_START_SCROLL_PAGER:
                // Example: back has pendingStep -1 and activeItemIndex 1, giving toIndex 0;
                // forward has +1 and 0, giving 1. With pendingStep 0, toIndex stays -1 and fails
                // the range check below.
                int toIndex = -1;
                if (controller.pendingStep < 0) {
                    toIndex = controller.activeItemIndex - 1;
                } else if (controller.pendingStep > 0) {
                    toIndex = controller.activeItemIndex + 1;
                }
                int count = controller.mSnapshotList.getPageCount();
                BdLog.d(WebViewPagerFeature.LOG_TAG, " count = " + count + " targetIndex = " + toIndex);
                if (toIndex >= 0 && toIndex < count && controller.mWebViewPager != null) {
                    controller.mWebViewPager.scrollToPage(toIndex, true);
                }
                break;
            case WebViewPagerController.MSG_WHAT_PAGER_SCROLL_STATE_CHANGE:
                if (WebViewPagerController.PAGER_STATE_SLIDE == controller.getWebViewPagerState()) {
                    // Until onFirstPaint sets firstPaintDone, the message re-posts itself so the
                    // snapshot stays over the new page; a neighbor drawn from a cached web view
                    // skips this wait.
                    if (!controller.firstPaintDone && !controller.snapshotFromCache) {
                        controller.mHandler.sendMessage(controller.mHandler
                                .obtainMessage(WebViewPagerController.MSG_WHAT_PAGER_SCROLL_STATE_CHANGE));
                        return;
                    }
                    BdLog.d(WebViewPagerFeature.LOG_TAG, " after first paint");
                    controller.resetController();
                } else {
                    return;
                }
                break;
            case WebViewPagerController.MSG_WHAT_PAGE_SELECT_AFTER:
                // pendingSteps comes from onPageSelected; goBackOrForward(true) navigates but
                // leaves the state at SLIDE, so the reset comes later through
                // PAGER_SCROLL_STATE_CHANGE.
                BdLog.d(WebViewPagerFeature.LOG_TAG, " visible  Step = " + controller.pendingSteps);
                controller.goBackOrForward(true);
                break;
            default:
                break;
        }

    }
}
