/*
 * Builds six equal-width numbered cells in one horizontal row. A tap stores the tapped cell's
 * number in attendNumber, marks only that cell selected, recolours every cell and then reports the
 * number to the optional listener.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Chooses how many people attend a meeting: a row of numbers, one of them picked (0 while none
 * is).
 */
public class MeetingNumberChooser extends LinearLayout implements View.OnClickListener {
    /**
     * Number of cells built; cell i carries tag i, so a picked value runs from 1 to MAX_NUMBER.
     */
    private static final int MAX_NUMBER = 6;

    public interface OnChangeListener {
        void onNumberChange(int number);
    }

    private int attendNumber;
    private OnChangeListener listener;

    public MeetingNumberChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= MAX_NUMBER; i++) {
            TextView item = new TextView(context);
            item.setText(String.valueOf(i));
            // The tag is the value read back in onClick, and it must stay an Integer or the cast
            // there fails.
            item.setTag(i);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(18);
            item.setOnClickListener(this);
            // Zero width with weight 1 splits the row width evenly among the cells.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public int getAttendNumber() {
        return attendNumber;
    }

    @Override
    public void onClick(View v) {
        attendNumber = (Integer) v.getTag();
        // Every child is visited so the previous pick is cleared; each cell is selected and
        // coloured by whether it is the tapped view.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == v);
            ((TextView) getChildAt(i)).setTextColor(getChildAt(i) == v ? 0xFF3478F6 : 0xFF333333);
        }
        // With no listener set, the choice is only kept for getAttendNumber.
        if (listener != null) {
            listener.onNumberChange(attendNumber);
        }
    }
}
