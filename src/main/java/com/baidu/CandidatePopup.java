/*
 * Lists up to five of the shared input core's candidates as tappable rows. onPrepare reads the
 * candidates under the core's lock, sizes the text and rows by the base scale, and clears any
 * press. drawContent paints one row per candidate and swaps the colours for the pressed row. A
 * touch picks its row by dividing y by the row height. The release commits that row's text only if
 * it lands on the row that was pressed, and it dismisses the popup either way.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.inputmethod.InputConnection;

import com.baidu.input.pub.CoreString;

/**
 * Popup type 12: lists the engine's candidates for the current input in rows above the keyboard;
 * a tap commits the candidate and closes the list.
 */
public class CandidatePopup extends ArrowPopupBase {
    private static final int MAX_ROWS = 5;
    private final SystemFontTextPaint textPaint = new SystemFontTextPaint();
    private String[] words = new String[0];
    private int rowHeight;
    private int pressedRow = -1;

    public CandidatePopup(ImePopupContainer container) {
        super(container);
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onPrepare() {
        int count;
        CoreString out = new CoreString();
        // Locking the core object keeps PlCount and the PlGetStr calls from interleaving with
        // other code that locks the same object.
        synchronized (InputCoreManager.inputCore) {
            count = Math.min(InputCoreManager.inputCore.PlCount(0), MAX_ROWS);
            // If PlCount returns a negative count, this makes an empty array instead of throwing.
            words = new String[Math.max(count, 0)];
            for (int i = 0; i < words.length; i++) {
                // A failed lookup (negative result) stores "", so drawContent never draws a null
                // string.
                words[i] = InputCoreManager.inputCore.PlGetStr(out, i, 0) >= 0 ? out.value : "";
            }
        }
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18f * InputCoreManager.baseScale);
        // With baseScale 1.5, rows are 60 px high and the text is 27 px.
        rowHeight = (int) (40f * InputCoreManager.baseScale);
        pressedRow = -1;
    }

    @Override
    protected void onLayout() {
    }

    @Override
    protected int measureBodyHeight(int arrowBottomDiff) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        for (int i = 0; i < words.length; i++) {
            int top = i * rowHeight;
            textPaint.setColor(i == pressedRow ? selectedColor : floatColor);
            canvas.drawRect(0, top, viewWidth, top + rowHeight, textPaint);
            textPaint.setColor(i == pressedRow ? unselectedColor : selectedColor);
            // The baseline is the row's middle plus a third of the text size, which roughly
            // centres the text: 60 px rows and 27 px text put it at top + 30 + 9.
            canvas.drawText(words[i], viewWidth / 2f, top + rowHeight / 2f + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    @Override
    protected void onDownAt(int x, int y) {
        // With 60 px rows, y = 130 gives row 2.
        pressedRow = rowHeight > 0 ? y / rowHeight : -1;
        popup.invalidate();
    }

    @Override
    protected void onUpAt(int x, int y) {
        int row = rowHeight > 0 ? y / rowHeight : -1;
        // A finger that slides to another row before lifting commits nothing.
        if (row >= 0 && row < words.length && row == pressedRow) {
            InputConnection ic = imeService.getCurrentInputConnection();
            if (ic != null) {
                ic.commitText(words[row], 1);
            }
            layoutView.clearComposing();
        }
        pressedRow = -1;
        popup.dismiss();
    }

    @Override
    protected void onRelease() {
        pressedRow = -1;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isShowArrow() {
        return false;
    }

    @Override
    protected int getViewHeight() {
        // Keeps one row's height even when there are no candidates.
        return Math.max(words.length, 1) * rowHeight;
    }

    @Override
    public int getBottomGap() {
        // Five rows of 60 px give -300.
        return -getViewHeight();
    }
}
