/*
 * An easter egg view that always measures to a fixed width and height and is placed shifted by a
 * fixed x/y offset from the slot its parent gives it. Each array must hold at least two entries.
 */
package com.baidu;

import android.content.Context;

public class OffsetEggView extends EasterEggView {
    private int[] size;
    private int[] offset;

    public OffsetEggView(int[] size, int[] offset, Context context,
                         EasterEggListener listener) {
        super(context, listener);

        if (size == null || size.length < 2) {
            throw new IllegalArgumentException("size must be an array of two integers");
        }
        if (offset == null || offset.length < 2) {
            throw new IllegalArgumentException("offset must be an array of two integers");
        }

        this.size = size;
        this.offset = offset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.size[0], this.size[1]);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // All four edges move by the same offset, so the size the parent assigns is kept and only
        // the position changes.
        super.layout(l + this.offset[0],
                t + this.offset[1],
                r + this.offset[0],
                b + this.offset[1]);
    }
}
