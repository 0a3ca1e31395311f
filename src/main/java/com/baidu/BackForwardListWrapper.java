package com.baidu;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.WebBackForwardList;
import com.baidu.webkit.sdk.WebHistoryItem;

/**
 * Adapts the webkit back/forward list to HistoryList. A null list yields -1, 0 or null instead of
 * throwing.
 */
public class BackForwardListWrapper implements HistoryList {
    private BdWebView webView;
    private WebBackForwardList backForwardList;

    public BackForwardListWrapper(BdWebView webView, WebBackForwardList l) {
        this.webView = webView;
        this.backForwardList = l;
    }

    /**
     * Delegates to the web view given at construction, which is never checked for null.
     */
    public Object getWebViewValue(int callbackId, int key) {
        return webView.getValue(callbackId, key);
    }

    public void setWebViewValue(int callbackId, int key, Object val) {
        webView.setValue(callbackId, key, val);
    }

    @Override
    public int getCurrentIndex() {
        if (backForwardList != null) {
            return backForwardList.getCurrentIndex();
        }
        BdLog.e("mBackForwardList is null.");
        return -1;
    }

    @Override
    public BdWebHistoryItem getItemAt(int i) {
        if (backForwardList != null) {
            WebHistoryItem historyItem = backForwardList.getItemAtIndex(i);
            if (historyItem != null) {
                return new BdWebHistoryItem(this, historyItem);
            }
        }
        BdLog.e("mBackForwardList is null.");
        return null;
    }

    @Override
    public int getSize() {
        if (backForwardList != null) {
            return backForwardList.getSize();
        }
        BdLog.e("mBackForwardList is null.");
        return 0;
    }

    @Override
    public BdWebHistoryItem getCurrentItem() {
        if (backForwardList != null) {
            WebHistoryItem historyItem = backForwardList.getCurrentItem();
            if (historyItem != null) {
                return new BdWebHistoryItem(this, historyItem);
            }
        }
        BdLog.d("mBackForwardList is null.");
        return null;
    }

    public BdWebView getWebView() {
        return webView;
    }
}
