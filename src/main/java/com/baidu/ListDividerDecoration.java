/*
 * Reserves a gap after every child of a RecyclerView and paints one shared drawable into it.
 * getItemOffsets adds the drawable's intrinsic height below each child when the orientation is
 * VERTICAL, and its intrinsic width to the right for any other value. onDraw then walks the
 * attached children and sets the drawable's bounds to exactly that gap, spanning the list's padded
 * width or height. Until setDrawable receives a non-null drawable, no gap is reserved and nothing
 * is drawn.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider after each item of a list: below the item for a vertical list (orientation 1),
 * right of it for a horizontal one (0).
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    /**
     * One drawable is reused for every child; its bounds are rewritten before each draw.
     */
    private Drawable divider;

    public ListDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zeroing outRect explicitly keeps a recycled Rect from carrying over offsets from an
        // earlier call.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Every attached child gets a divider, the last one included.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The divider starts past the child's bottom margin, where the offset from
                // getItemOffsets begins; for example, bottom 100, margin 8 and height 2 give
                // bounds 108 to 110.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            }
            // This draws inside the loop, because the bounds set above belong to this child only.
            divider.draw(c);
        }
    }
}
