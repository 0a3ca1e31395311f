package com.baidu;

import android.content.Context;
import android.widget.FrameLayout;

import com.baidu.util.ColorPicker;

/**
 * The toolbar over the keyboard, as wide as the keyboard and as high as the popup it sits in.
 */
public class ToolbarPanel extends FrameLayout {
    private final int panelWidth;
    private final int panelHeight;

    public ToolbarPanel(Context context, int width, int height) {
        super(context);
        this.panelWidth = width;
        this.panelHeight = height;
        setBackgroundColor(ColorPicker.getDefaultFloatColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY));
    }

    /** The toolbar is closed: its items are dropped. */
    public void onExit() {
        removeAllViews();
    }
}
