/*
 * Draws twelve labelled cells in a four-column grid over the keyboard and turns a tap into an
 * editing action on the current input connection. Touching down marks the cell under the finger as
 * pressed, and the action runs on lift only if the finger is still in that cell. Each drawContent
 * recomputes the cell rectangles, so hit tests use the last drawn layout. Select mode keeps an
 * anchor and a moving focus here and sets the editor's selection from them; copy, cut and paste
 * end it.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

/**
 * The text-editing panel over the keyboard: cursor keys, start/end, select, select all, copy, cut,
 * paste and delete, acting on the editor through the input connection. While "select" is on
 * (state 1) the cursor keys extend the selection.
 */
public class SelectionPopupHandler extends ArrowPopupBase {
    /**
     * The array index is the cell number that perform switches on: 0 to 3 arrows, 4 select, 5
     * select all, 6 start, 7 end, 8 copy, 9 cut, 10 paste, 11 delete.
     */
    private static final String[] LABELS = {
            "\u2190", "\u2191", "\u2193", "\u2192",
            "\u9009\u62e9", "\u5168\u9009", "\u9996", "\u5c3e",
            "\u590d\u5236", "\u526a\u5207", "\u7c98\u8d34", "\u5220\u9664"};
    private static final int COLUMNS = 4;

    /**
     * One hit rectangle per label, filled by drawContent; until the first draw they are empty, so
     * cellAt returns -1.
     */
    private final Rect[] cells = new Rect[LABELS.length];
    // Made in onCreateViews, which the base constructor calls before these fields are set.
    private Paint textPaint;
    private int state;
    /** While selecting: where the selection started and where its moving end stands. */
    private int anchor;
    private int focus;
    /**
     * The cell pressed since the last touch down, or -1 for none; it is drawn highlighted.
     */
    private int pressed = -1;

    public SelectionPopupHandler(ImePopupContainer container) {
        super(container);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Rect();
        }
        // Registers as the current edit panel; onRelease clears the registration again.
        EditPopup.setCurrent(this);
    }

    /** 1 while selecting, 0 otherwise. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        refreshPopup();
    }

    /** Leaves select mode and closes the panel. */
    public void close() {
        // Select mode is cleared even when the panel is not showing.
        state = 0;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    protected void onCreateViews() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onLayout() {
    }

    @Override
    protected void onPrepare() {
        // The panel spans the keyboard's width (init sets only its top and bottom).
        popupRect.left = InputCoreManager.keyboardLeft;
        popupRect.right = InputCoreManager.keyboardRight;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onRelease() {
        EditPopup.clearCurrent(this);
    }

    @Override
    protected int measureBodyHeight(int arrowBottomDiff) {
        // Rows round up: 12 labels over 4 columns gives 3 rows of 48 dp each, which is 432 px at
        // density 3.
        int rows = (LABELS.length + COLUMNS - 1) / COLUMNS;
        return rows * (int) (48 * imeService.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Falls back to the whole view when no popup rectangle is set.
        Rect area = popupRect != null ? popupRect : new Rect(0, 0, viewWidth, viewHeight);
        int rows = (LABELS.length + COLUMNS - 1) / COLUMNS;
        int cellW = area.width() / COLUMNS;
        // Integer division can leave a few pixels unused; for example, a width of 1081 gives cells
        // 270 wide.
        int cellH = rows > 0 ? area.height() / rows : 0;
        textPaint.setTextSize(cellH * 0.35f);
        for (int i = 0; i < LABELS.length; i++) {
            int left = area.left + (i % COLUMNS) * cellW;
            int top = area.top + (i / COLUMNS) * cellH;
            cells[i].set(left, top, left + cellW, top + cellH);
            // The select cell stays highlighted for as long as select mode is on.
            boolean on = i == pressed || (i == 4 && state == 1);
            textPaint.setColor(on ? selectedColor : unselectedColor);
            // Subtracting half of ascent plus descent centres the glyphs vertically on the cell's
            // middle.
            canvas.drawText(LABELS[i], cells[i].exactCenterX(),
                    cells[i].exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    private int cellAt(int x, int y) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDownAt(int x, int y) {
        pressed = cellAt(x, y);
        refreshPopup();
    }

    @Override
    protected void onUpAt(int x, int y) {
        int cell = cellAt(x, y);
        // Requiring the same cell on down and up lets a touch be cancelled by sliding off the
        // cell.
        if (cell >= 0 && cell == pressed) {
            perform(cell);
        }
        pressed = -1;
        refreshPopup();
    }

    private void key(InputConnection ic, int keyCode) {
        // In select mode, shift is held on every key sent, including up, down and delete.
        int meta = state == 1 ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
        long now = android.os.SystemClock.uptimeMillis();
        ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    /**
     * While selecting, a cursor key moves the selection's end and the selection is set from its
     * anchor to there; up and down go to the editor as keys.
     */
    private void select(InputConnection ic, int keyCode) {
        ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
        // Length is the end of the editor text as an absolute offset; with no extracted text it is
        // 0, so right and end then set focus to 0.
        int length = text == null || text.text == null ? 0 : text.startOffset + text.text.length();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: focus = Math.max(0, focus - 1); break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: focus = Math.min(length, focus + 1); break;
            case KeyEvent.KEYCODE_MOVE_HOME: focus = 0; break;
            case KeyEvent.KEYCODE_MOVE_END: focus = length; break;
            default: key(ic, keyCode); return;
        }
        // The anchor stays fixed while focus moves; for example, anchor 5 with two moves left
        // gives setSelection(5, 3).
        ic.setSelection(anchor, focus);
    }

    private void move(InputConnection ic, int keyCode) {
        if (state == 1) {
            select(ic, keyCode);
        } else {
            key(ic, keyCode);
        }
    }

    private void perform(int cell) {
        InputConnection ic = imeService.getCurrentInputConnection();
        // With no editor connected, a tap does nothing and select mode is not toggled.
        if (ic == null) {
            return;
        }
        switch (cell) {
            case 0: move(ic, KeyEvent.KEYCODE_DPAD_LEFT); break;
            case 1: move(ic, KeyEvent.KEYCODE_DPAD_UP); break;
            case 2: move(ic, KeyEvent.KEYCODE_DPAD_DOWN); break;
            case 3: move(ic, KeyEvent.KEYCODE_DPAD_RIGHT); break;
            case 4:
                state = state == 1 ? 0 : 1;
                // The selection starts at the cursor.
                ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
                // Offsets are absolute, the extracted text's start plus the cursor inside it: 100
                // + 4 gives 104. Toggling off resets both as well.
                anchor = focus = text == null ? 0 : text.startOffset + text.selectionStart;
                break;
            // Select all leaves select mode as it is, unlike copy, cut and paste.
            case 5: ic.performContextMenuAction(android.R.id.selectAll); break;
            case 6: move(ic, KeyEvent.KEYCODE_MOVE_HOME); break;
            case 7: move(ic, KeyEvent.KEYCODE_MOVE_END); break;
            case 8: ic.performContextMenuAction(android.R.id.copy); state = 0; break;
            case 9: ic.performContextMenuAction(android.R.id.cut); state = 0; break;
            case 10: ic.performContextMenuAction(android.R.id.paste); state = 0; break;
            case 11: key(ic, KeyEvent.KEYCODE_DEL); break;
            default: break;
        }
    }
}
