/*
 * Contract for creating a paged web-view container and for routing touch, key, attach and detach
 * events to it. WebViewPagerFeature implements it by casting the root to PagerViewGroup.
 */
package com.baidu;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.browser.sailor.BdSailorWebView;

public interface PagerEventListener {
    public PagerViewGroup createPager(BdSailorWebView aWebView,
            HistoryWebViewControl aHistChanged);

    public boolean dispatchTouch(ViewGroup aRoot, MotionEvent aEvent);
    
    public boolean dispatchKey(ViewGroup aRoot, int aKeyCode);

    public void detachPager(ViewGroup aWebViewPager);

    public void attachPager(ViewGroup aWebViewPager);

}
