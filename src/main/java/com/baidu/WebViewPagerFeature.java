/*
 * Implements the pager contract as the feature named WEBVIEWPAGER. createPager builds a
 * WebViewPagerController for a non-null web view and returns that controller's pager view. Touch,
 * key and attach calls go to the controller of the given root when the root is a PagerViewGroup
 * with a controller. Detach releases the pager itself. Other roots give false or do nothing.
 */
package com.baidu;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.platform.featurecenter.BaseFeature;

public class WebViewPagerFeature extends BaseFeature implements
        PagerEventListener {

    /**
     * Shared log tag, also used by SnapshotView and PictureRenderTask.
     */
    public static final String LOG_TAG = "xa";

    protected WebViewPagerFeature() {
        super(null);
    }

    @Override
    public PagerViewGroup createPager(BdSailorWebView aWebView,
            HistoryWebViewControl aHistChanged) {
        if (aWebView != null) {
            // A new controller is built on every call, and only its pager is returned.
            WebViewPagerController controller = new WebViewPagerController(
                    aWebView, aHistChanged);
            return controller.getWebViewPager();
        }
        return null;
    }

    @Override
    public boolean dispatchTouch(ViewGroup aRoot, MotionEvent aEvent) {
        if (aRoot instanceof PagerViewGroup) {
            PagerViewGroup wvPager = (PagerViewGroup) aRoot;
            if (wvPager != null && wvPager.getController() != null) {
                // Returns the controller's result for the event. Roots that are not pagers, or
                // pagers without a controller, return false.
                return wvPager.getController().interceptTouch(wvPager, aEvent);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKey(ViewGroup aRoot, int aKeyCode) {
        if (aRoot instanceof PagerViewGroup) {
            PagerViewGroup wvPager = (PagerViewGroup) aRoot;
            if (wvPager != null && wvPager.getController() != null) {
                // The key code is passed through unchanged.
                return wvPager.getController().handleStep(wvPager, aKeyCode);
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return "WEBVIEWPAGER";
    }

    @Override
    public void detachPager(ViewGroup aWebViewPager) {
        if (aWebViewPager instanceof PagerViewGroup) {
            PagerViewGroup wvPager = (PagerViewGroup) aWebViewPager;
            if (wvPager != null) {
                // Unlike the other calls, detaching does not need a controller.
                wvPager.release();
            }
        }
    }

    @Override
    public void attachPager(ViewGroup aWebViewPager) {
        if (aWebViewPager instanceof PagerViewGroup) {
            PagerViewGroup wvPager = (PagerViewGroup) aWebViewPager;
            if (wvPager != null && wvPager.getController() != null) {
                // Attaching triggers the controller's first-paint handling for this pager.
                wvPager.getController().onFirstPaint(wvPager);
            }
        }
    }

}
