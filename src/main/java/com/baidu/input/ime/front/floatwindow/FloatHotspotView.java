package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.view.View;

/**
 * Invisible touch area at the screen edge where the floating icon can be pulled out.
 */
public class FloatHotspotView extends View {
    public FloatHotspotView(Context context) {
        super(context);
        setBackgroundColor(0x00000000);
    }
}
