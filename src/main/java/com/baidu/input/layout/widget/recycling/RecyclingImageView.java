package com.baidu.input.layout.widget.recycling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view in a recycled list item: it lets go of its image when it leaves the window, so
 * cached bitmaps that are no longer shown can be freed.
 */
public class RecyclingImageView extends ImageView {
    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
