package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * The header bar of the mode selection panel: it marks the mode page in view with a line under
 * its part of the bar; state 1 is the edit state of the panel.
 */
public class ModeBar extends LinearLayout {
    private final ModeSelectLayout owner;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private int state;
    private int modeCount = 2;

    public ModeBar(Context context, ModeSelectLayout owner) {
        super(context);
        this.owner = owner;
        setWillNotDraw(false);
        linePaint.setColor(0xFF1D75D8);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setModeCount(int count) {
        modeCount = Math.max(1, count);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 1) {
            return;
        }
        int w = getWidth() / modeCount;
        float lineH = 2 * getResources().getDisplayMetrics().density;
        int index = Math.max(0, Math.min(mode, modeCount - 1));
        canvas.drawRect(index * w, getHeight() - lineH, (index + 1) * w, getHeight(), linePaint);
    }
}
