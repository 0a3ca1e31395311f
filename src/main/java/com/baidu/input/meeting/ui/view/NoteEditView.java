/*
 * Builds a horizontal bar of a select-all check box, a weighted count label and a delete button,
 * and relays their events to two optional listeners. The quiet flag is the only shared state.
 * setBtnChecked raises it around a programmatic setChecked so the check-box callback stays silent,
 * and code-driven changes are not echoed back to the select-all listener. The delete button only
 * forwards a request.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input_heisha.R;

/**
 * The bar shown while meeting notes are being selected: a select-all box, the count of selected
 * notes and a delete button. Checking the box by hand tells the select-all listener (fromCode
 * false); setBtnChecked and setAllSelected change it quietly.
 */
public class NoteEditView extends LinearLayout {

    public interface OnDelClickListener {
        void onDeleteRequest();
    }

    public interface OnAllSelectedListener {
        void onSelectAllChanged(boolean isSelected, boolean fromCode);
    }

    private final CheckBox selectAll;
    private final TextView title;
    private OnDelClickListener delClickListener;
    private OnAllSelectedListener allSelectedListener;
    /**
     * True only inside setBtnChecked. setChecked calls the check-box listener synchronously, so
     * the flag is still set when that callback runs; an unchanged state fires no callback at all.
     */
    private boolean quiet;

    public NoteEditView(Context context) {
        this(context, null);
    }

    public NoteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFF7F7F7);
        // 12 dp in pixels, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        selectAll = new CheckBox(context);
        selectAll.setText(R.string.meeting_select_all);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skipped while quiet is set, so only changes made by the user reach the listener.
                if (!quiet && allSelectedListener != null) {
                    allSelectedListener.onSelectAllChanged(isChecked, false);
                }
            }
        });
        addView(selectAll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF333333);
        // Zero width with weight 1 lets the count label take the space between the box and the
        // button.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button delete = new Button(context);
        delete.setText(R.string.meeting_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delClickListener != null) {
                    // The bar removes nothing itself; the listener decides what deleting means.
                    delClickListener.onDeleteRequest();
                }
            }
        });
        addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnDelClickListener(OnDelClickListener listener) {
        this.delClickListener = listener;
    }

    public void setOnAllSelectedListener(OnAllSelectedListener listener) {
        this.allSelectedListener = listener;
    }

    public void updateTitle(int selectedCount) {
        // The count is passed as the format argument of the resource string.
        title.setText(getResources().getString(R.string.meeting_edit_selected, selectedCount));
    }

    public void setBtnChecked(boolean checked) {
        // The flag must be reset after setChecked, or later taps by the user would be swallowed
        // too.
        quiet = true;
        selectAll.setChecked(checked);
        quiet = false;
    }

    public boolean isBtnChecked() {
        return selectAll.isChecked();
    }

    /**
     * Checks the box without notifying the select-all listener.
     */
    public void setAllSelected() {
        setBtnChecked(true);
    }
}
