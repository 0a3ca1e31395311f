package com.baidu;

import android.graphics.Canvas;

/**
 * Blank candidate bar drawn while the real candidate view is still being built.
 */
public class CandidateLoadingView extends NoOpInputView {
    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(0xFFFFFFFF);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public int getDesiredWidth() {
        return InputCoreManager.inputWidth;
    }

    @Override
    public int getDesiredHeight() {
        return InputCoreManager.barHeight;
    }
}
