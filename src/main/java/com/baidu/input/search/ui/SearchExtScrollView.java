package com.baidu.input.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The scrolling area that holds the search suggestions and hot words. */
public class SearchExtScrollView extends ScrollView {

    public SearchExtScrollView(Context context) {
        super(context);
    }

    public SearchExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
