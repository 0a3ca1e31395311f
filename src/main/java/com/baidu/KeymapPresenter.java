package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Presenter of the keymap panel (panel 21, the voice-first keyboard of tiny voice mode): which key
 * is held, whether the panel is expanded or animating, and the float-mode hint it draws; holding
 * its voice key records like the tiny voice button (TinyVoicePresenter).
 */
public class KeymapPresenter extends TinyVoicePresenter {
    private KeymapPanel panel;
    private boolean hintEnabled = true;
    private boolean expanded;
    private boolean animating;
    private int pressedKey;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hintColor = 0xFF888888;

    public void setPanel(KeymapPanel panel) {
        this.panel = panel;
        attachHost(panel);
    }

    public void setHintEnabled(boolean enabled) {
        this.hintEnabled = enabled;
    }

    public void updateLayout(CandidatePresenter.LayoutInfo info) {
        setLayoutInfo(info);
    }

    /** Float mode: the hint is drawn in color and the layout takes floatColor as its float colour. */
    public void setColors(int color, int floatColor) {
        hintColor = color;
        if (layoutInfo != null) {
            layoutInfo.floatColor = floatColor;
        }
    }

    public void pressKey(int keyCode) {
        pressedKey = keyCode;
        onKeyPressed(keyCode);
    }

    public void releaseKey(int keyCode) {
        pressedKey = 0;
    }

    public int getPressedKey() {
        return pressedKey;
    }

    public void onTouch(int action, int x, int y) {
        super.onTouch(action, x, y);
        handleTouch(action, 0, x, y);
        if (action == 1 || action == 3) {
            pressedKey = 0;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void show() {
        super.show();
        start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!hintEnabled || !visible || hint == null || panel == null) {
            return;
        }
        paint.setColor(hintColor);
        paint.setTextSize(InputCoreManager.getFontSize() * 12f);
        canvas.drawText(hint, InputCoreManager.keyboardLeft + 10, paint.getTextSize() + 4, paint);
    }
}
