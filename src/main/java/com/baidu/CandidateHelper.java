package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.inputmethod.InputConnection;

/**
 * The composing handler of handwriting in normal mode: the recognised text waits, shown in a small
 * strip above the keyboard (drawn by the listener's view, attached while there is text), and is
 * written into the editor as composing text. A tap on the strip, space or enter commits it.
 */
public class CandidateHelper implements ComposingHandler {
    private final InputController host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private Listener listener;
    private String committed = "";
    private String composing = "";

    public CandidateHelper(InputController controller) {
        this.host = controller;
        paint.setTextSize(getCandHeight() * 0.5f);
    }

    /** The strip's height: the candidate bar's. */
    public static int getCandHeight() {
        int h = AppContext.candBarHeight;
        return h > 0 ? h : (int) (40 * ImeEnv.density);
    }

    private String getText() {
        return committed + composing;
    }

    @Override
    public void setListener(Listener listener) {
        if (this.listener != null && this.listener != listener) {
            this.listener.onDetach(this);
        }
        this.listener = listener;
        refreshListener();
    }

    private void refreshListener() {
        if (listener == null) {
            return;
        }
        if (getText().isEmpty()) {
            listener.onDetach(this);
        } else {
            listener.onAttach(this);
        }
    }

    /** The strip's size: as wide as the text with a margin, at most the screen. */
    public void getBounds(Rect out) {
        String text = getText();
        if (text.isEmpty()) {
            out.setEmpty();
            return;
        }
        int width = (int) paint.measureText(text) + 2 * (int) (12 * ImeEnv.density);
        out.set(0, 0, Math.min(width, Math.max(AppContext.screenWidth, width)), getCandHeight());
    }

    public void setBounds(Rect rect) {
        bounds.set(rect);
    }

    public void draw(Canvas canvas, Rect rect) {
        String text = getText();
        if (text.isEmpty()) {
            return;
        }
        paint.setColor(0xfff5f5f5);
        canvas.drawRect(rect, paint);
        paint.setColor(0xff333333);
        CandidateBar.drawText(canvas, text, rect, paint, true);
    }

    /** A tap commits the text. */
    public boolean onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            clearComposing();
        }
        return true;
    }

    @Override
    public boolean isKeyConsumed(int keyCode) {
        return !getText().isEmpty() && (keyCode == 36 || keyCode == 38 || keyCode == 39 || keyCode == 40);
    }

    /** 36 deletes one character, 38 and 39 commit, 40 clears. */
    @Override
    public boolean handleKeyCode(int keyCode) {
        switch (keyCode) {
            case 36:
                if (!composing.isEmpty()) {
                    composing = "";
                } else if (!committed.isEmpty()) {
                    committed = committed.substring(0, committed.length() - 1);
                } else {
                    return false;
                }
                updateEditor();
                return true;
            case 38:
            case 39:
                if (getText().isEmpty()) {
                    return false;
                }
                clearComposing();
                return true;
            case 40:
                committed = "";
                composing = "";
                updateEditor();
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidateStart, int candidateEnd) {
        // The cursor left the composing text: it stays as it is in the editor.
        if (!getText().isEmpty() && (candidateStart == -1 || newSelStart < candidateStart
                || newSelStart > candidateEnd)) {
            committed = "";
            composing = "";
            refreshListener();
        }
    }

    /** Commits the text into the editor. */
    @Override
    public void clearComposing() {
        finish();
        committed = "";
        composing = "";
        refreshListener();
    }

    private void finish() {
        InputConnection ic = AppContext.imeService == null ? null : AppContext.imeService.getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onDetach(this);
        }
    }

    /** Recognised text: as the current guess (composing) or fixed. */
    @Override
    public void setComposingText2(String text, boolean isComposing) {
        if (text == null) {
            return;
        }
        if (isComposing) {
            composing = text;
        } else {
            committed += text;
            composing = "";
        }
        updateEditor();
    }

    /** Fixes the current guess. */
    @Override
    public void commit() {
        committed += composing;
        composing = "";
    }

    private void updateEditor() {
        InputConnection ic = AppContext.imeService == null ? null : AppContext.imeService.getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText(getText(), 1);
        }
        refreshListener();
    }
}
