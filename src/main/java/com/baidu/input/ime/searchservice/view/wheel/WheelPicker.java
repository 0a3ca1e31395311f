/*
 * currentPosition is the selected index into data and is clamped into range on every set.
 * dragOffset is the vertical distance of a drag in progress, and onDraw shifts all rows by it. On
 * up, onTouchEvent turns the drag, or a tap's location, into a whole number of steps, then selects
 * and announces the new position. setCurrentItemPosition and setSelectedItemPosition with notify
 * false move the wheel without telling the listener.
 */
package com.baidu.input.ime.searchservice.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected one sits in the middle line, two more show above and below.
 * Dragging turns the wheel one item per row height; a tap on a row above or below the middle
 * turns the wheel to that row. The listener hears of each new selection.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Rows on each side of the middle; the height is split into 2*2+1 = 5 rows.
     */
    private static final int VISIBLE_HALF = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: setData replaces null with an empty list.
     */
    private List<?> data = new ArrayList<>();
    private int currentPosition;
    private int selectedTextColor = 0xFF212121;
    private int textColor = 0xFF9E9E9E;
    private OnItemSelectedListener listener;
    private float downY;
    /**
     * dragOffset is 0 whenever no drag is in progress.
     */
    private float dragOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // Keeps the selection valid when the list shrinks: at position 8, a new 5-item list moves
        // it to 4, and an empty list gives 0. The listener is not told.
        if (currentPosition >= this.data.size()) {
            currentPosition = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    /** Moves the wheel to the position without telling the listener. */
    public void setCurrentItemPosition(int position) {
        currentPosition = clamp(position);
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    /** Moves the wheel to the position; the listener hears of it when notify is true. */
    public void setSelectedItemPosition(int position, boolean notify) {
        currentPosition = clamp(position);
        invalidate();
        if (notify) {
            dispatchSelected();
        }
    }

    private int clamp(int position) {
        // Empty data gives 0; onDraw and dispatchSelected check for empty data before using an
        // index.
        if (data.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private void dispatchSelected() {
        if (listener != null && !data.isEmpty()) {
            listener.onItemSelected(this, data.get(currentPosition), currentPosition);
        }
    }

    private float rowHeight() {
        // At least 1 px, so the divisions in onTouchEvent never divide by zero; a 250 px high view
        // gives 50 px rows.
        return Math.max(1f, getHeight() / (2f * VISIBLE_HALF + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f + dragOffset;
        float textOffset = (paint.descent() + paint.ascent()) / 2f;
        // One extra row past each visible edge is drawn so a row can slide into view during a
        // drag; indexes outside the list are skipped.
        for (int i = -VISIBLE_HALF - 1; i <= VISIBLE_HALF + 1; i++) {
            int index = currentPosition + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            // Only the middle row at rest takes the selected colour; while dragging, every row
            // uses the normal text colour.
            paint.setColor(i == 0 && dragOffset == 0 ? selectedTextColor : textColor);
            // Subtracting the mean of ascent and descent centres the text vertically on its row's
            // y.
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, centerY + i * row - textOffset, paint);
        }
        paint.setColor(Color.LTGRAY);
        // The two lines, one row apart, frame the middle slot and stay fixed while the rows move.
        canvas.drawLine(0, getHeight() / 2f - row / 2f, getWidth(), getHeight() / 2f - row / 2f, paint);
        canvas.drawLine(0, getHeight() / 2f + row / 2f, getWidth(), getHeight() / 2f + row / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float row = rowHeight();
                int steps;
                // A move under a quarter row counts as a tap, that is under 12.5 px with 50 px
                // rows. A tap at y 30 in a 250 px view gives round((30-125)/50) = -2, the row two
                // above the middle.
                if (Math.abs(event.getY() - downY) < row / 4) {
                    // a tap: the row under the finger comes to the middle
                    steps = Math.round((event.getY() - getHeight() / 2f) / row);
                } else {
                    // A downward drag moves to earlier items: 120 px down with 50 px rows rounds
                    // to 2 rows, giving -2 steps.
                    steps = -Math.round((event.getY() - downY) / row);
                }
                dragOffset = 0;
                // Clamping keeps a long drag at the first or last item, and the listener is told
                // even when the position does not change.
                setSelectedItemPosition(currentPosition + steps, true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only snaps back; the selection is kept.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
