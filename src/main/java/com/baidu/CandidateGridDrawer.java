package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.pub.CoreString;

/**
 * Draws the current candidates as a list of rows over the keyboard (the expanded candidate area
 * that voice input and the full-width candidate view use): one candidate a cell, four cells a row.
 */
public class CandidateGridDrawer {
    private static final int COLUMNS = 4;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cell = new Rect();

    private CandidateManager manager() {
        if (InputCoreManager.imeService == null || InputCoreManager.imeService.imeController == null) {
            return null;
        }
        return InputCoreManager.imeService.imeController.getCandidateManager();
    }

    private int rowHeight() {
        return Math.max(1, InputCoreManager.candBarHeight);
    }

    /** Number of candidates to draw; visibleOnly counts only those of the first page. */
    public int getCandidateCount(boolean visibleOnly) {
        CandidateManager m = manager();
        if (m == null) {
            return 0;
        }
        int count = m.getCandidateCount();
        return visibleOnly ? Math.min(count, COLUMNS * 2) : count;
    }

    /** Height of the rows the candidates need (0 without candidates). */
    public int measureHeight(boolean visibleOnly) {
        int count = getCandidateCount(visibleOnly);
        int rows = (count + COLUMNS - 1) / COLUMNS;
        return rows * rowHeight();
    }

    public void draw(Canvas canvas, Paint paint) {
        drawCandidateList(canvas, paint);
    }

    public void drawCandidateList(Canvas canvas, Paint paint) {
        Rect area = new Rect(0, 0, InputCoreManager.keyboardWidth, measureHeight(true));
        drawCandidatesInRect(canvas, paint, null, area);
    }

    /** Draws the candidates into area; only rows touching dirty (when given) are drawn. */
    public void drawCandidatesInRect(Canvas canvas, Paint paint, Rect dirty, Rect area) {
        CandidateManager m = manager();
        if (m == null || area == null) {
            return;
        }
        int count = getCandidateCount(true);
        int cellW = Math.max(1, area.width() / COLUMNS);
        int rowH = rowHeight();
        textPaint.set(paint != null ? paint : textPaint);
        textPaint.setTextSize(rowH * 0.45f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            CoreString cs = m.getCandidate(i);
            if (cs == null || cs.value == null) {
                continue;
            }
            int left = area.left + (i % COLUMNS) * cellW;
            int top = area.top + (i / COLUMNS) * rowH;
            cell.set(left, top, left + cellW, top + rowH);
            if (dirty != null && !Rect.intersects(dirty, cell)) {
                continue;
            }
            canvas.drawText(cs.value, cell.exactCenterX(), cell.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    /** Draws the list background style over the bitmap height, then the candidates. */
    public void drawCandidates(Canvas canvas, int candidateHeight, int bitmapHeight, StyleData style) {
        if (style != null) {
            style.drawable.draw(canvas, new Rect(0, 0, InputCoreManager.keyboardWidth, bitmapHeight));
        }
        drawCandidatesInRect(canvas, null, null, new Rect(0, 0, InputCoreManager.keyboardWidth, candidateHeight));
    }

    /** Draws the custom style's background (its nine-patch, bitmap or colour), then the candidates. */
    public void drawCandidates(Canvas canvas, int candidateHeight, int bitmapHeight, StyleSet style) {
        if (style != null) {
            Rect back = new Rect(0, 0, InputCoreManager.keyboardWidth, bitmapHeight);
            if (style.backgroundBitmap != null && !style.backgroundBitmap.isRecycled()) {
                if (style.backgroundChunk != null) {
                    new android.graphics.NinePatch(style.backgroundBitmap, style.backgroundChunk, null)
                            .draw(canvas, back);
                } else {
                    canvas.drawBitmap(style.backgroundBitmap, null, back, null);
                }
            } else {
                decorPaint.setColor(style.backgroundColor);
                canvas.drawRect(back, decorPaint);
            }
        }
        drawCandidatesInRect(canvas, null, null, new Rect(0, 0, InputCoreManager.keyboardWidth, candidateHeight));
    }

    private final Paint decorPaint = new Paint();

    /** The thin line that separates the candidate bar from what lies above it. */
    public void drawDecoration(Canvas canvas, Paint paint) {
        if (ImeSettings.noDecor) {
            return;
        }
        decorPaint.set(paint != null ? paint : decorPaint);
        decorPaint.setColor(0x33000000);
        decorPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, InputCoreManager.keyboardWidth, 1, decorPaint);
    }
}
