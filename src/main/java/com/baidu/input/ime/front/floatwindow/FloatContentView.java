package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The opened front window, holding the content (clip list, notes) the icon leads to.
 */
public class FloatContentView extends FrameLayout {
    public FloatContentView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
    }
}
