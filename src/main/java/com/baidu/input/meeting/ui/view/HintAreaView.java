package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A line of hint text above a note's transcript (empty hides it).
 */
public class HintAreaView extends TextView {

    public HintAreaView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public HintAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setHint(String hint) {
        setText(hint);
        setVisibility(hint == null || hint.isEmpty() ? GONE : VISIBLE);
    }
}
