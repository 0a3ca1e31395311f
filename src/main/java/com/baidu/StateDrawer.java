/*
 * Draws one layer of a key facade through a LayoutContext, with the mode chosen by the Builder.
 * Mode 0 draws the whole facade, mode 1 one indexed item, mode 2 the background and mode 5 the
 * foreground.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.params.enumtype.FacadeState;

public class StateDrawer implements Drawer {
    /**
     * Static, allocated by the first constructor call and then shared by every instance.
     */
    private static Rect scratchRect;
    private LayoutContext context;
    private byte mode;
    private FacadeState state;
    private int index;

    public StateDrawer(LayoutContext context, byte mode, FacadeState state) {
        this(context, mode, state, 0);
    }

    public StateDrawer(LayoutContext context, byte mode, FacadeState state, int index) {
        this.context = context;
        this.mode = mode;
        this.state = state;
        this.index = index;
        if (scratchRect == null) {
            scratchRect = new Rect();
        }
    }

    @Override
    public void drawFacade(Canvas canvas, Paint paint, DrawParams params) {
        float sx;
        float sy;
        switch (this.mode) {
            case 0:
                // Missing or zero-sized bounds force a scale of 1. That takes the direct draw path
                // and avoids dividing by zero or building a matrix from null bounds.
                if ((params.bounds != null) && (params.bounds.width() != 0) && (params.bounds.height() != 0)) {
                    sx = (float) params.drawRect.width() / params.bounds.width();
                    sy = (float) params.drawRect.height() / params.bounds.height();
                } else {
                    sx = 1.0F;
                    sy = 1.0F;
                }
                // Exact float equality, so the direct path runs only when drawRect has the same
                // width and height as bounds. A shifted rect of equal size still goes through the
                // matrix.
                if ((sx == 1.0F) && (sy == 1.0F)) {
                    context.draw(canvas, paint, params.drawRect, state);
                } else {
                    // Only the foreground is scaled. The background is drawn straight into
                    // drawRect.
                    context.drawBackground(canvas, paint, params.drawRect, state);
                    // maps bounds onto drawRect: x -> drawRect.left + (x - bounds.left) * sx, and
                    // likewise for y, so an unscaled axis is only shifted.
                    // Example: bounds left 0, width 100, and drawRect left -10, width 120 give sx
                    // 1.2. Then 0 maps to -10 and 100 maps to 110.
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(-params.bounds.left, -params.bounds.top);
                    matrix.postScale(sx, sy);
                    matrix.postTranslate(params.drawRect.left, params.drawRect.top);

                    // save and restore bracket concat so the matrix does not carry over into later
                    // drawing on the same canvas.
                    canvas.save();
                    canvas.concat(matrix);
                    context.drawForeground(canvas, paint, params.bounds, state);
                    canvas.restore();
                }
                break;
            case 1:
                // The index comes from the four-argument constructor and is the sequence slot that
                // buildSeq passed in.
                context.drawItem(canvas, paint, params.drawRect, state, this.index);
                break;
            case 2:
                context.drawBackground(canvas, paint, params.drawRect, state);
                break;
            case 5:
                context.drawForeground(canvas, paint, params.drawRect, state);
        }
    }
}
