package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The cursor handle dragged along the candidate bar to move the editor's cursor: a thin bar at
 * the finger's x, kept between the left and right edge of the scroll area.
 */
public class CandidateOverlay {
    private final View host;
    private final int left;
    private final int right;
    private final int top;
    private int x;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CandidateOverlay(View host, int x, int left, int right, int top) {
        this.host = host;
        this.left = left;
        this.right = right;
        this.top = top;
        paint.setColor(0xFF1D75D8);
        moveTo(x);
    }

    public void moveTo(int newX) {
        x = Math.max(left, Math.min(right, newX));
        if (host != null) {
            host.invalidate();
        }
    }

    public int getX() {
        return x;
    }

    public void draw(Canvas canvas, int height) {
        float w = 2 * (host != null ? host.getResources().getDisplayMetrics().density : 1f);
        canvas.drawRect(x - w / 2, top, x + w / 2, top + height, paint);
    }
}
