package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.browser.sailor.BdSailorWebView;

/**
 * The web view the app's pages are shown in (layouts name it).
 */
public class BaseWebView extends BdSailorWebView {
    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
