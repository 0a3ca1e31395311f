/*
 * Runnable that sets the pager's scroll state to 0 and then repopulates it, in that order.
 */
package com.baidu;

import com.baidu.browser.sailor.feature.webViewpager.ViewPager;

public class ResetScrollTask 
implements Runnable {
    
    final ViewPager pager;

    public ResetScrollTask(ViewPager aPager) {
        pager = aPager;
    }
    
    @Override
    public void run() {
        ViewPager.setScrollState(pager, 0);
        pager.populate();
    }
}
