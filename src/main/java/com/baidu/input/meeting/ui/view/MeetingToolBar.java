/*
 * Lays out a vertically centred horizontal bar of three children built in code: a left button, a
 * centre title that takes all spare width, and a right button. The two buttons are kept in fields
 * only so callers can attach click handlers later through the two setters; the bar reacts to no
 * clicks itself.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tool bar of the meeting-notes home: the menu (drawer) button, the title and the scan
 * (QR code) button.
 */
public class MeetingToolBar extends LinearLayout {
    private final Button toggleButton;
    private final Button qrButton;

    public MeetingToolBar(Context context) {
        // Delegates with null attributes so both constructors build the same children.
        this(context, null);
    }

    public MeetingToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        toggleButton = new Button(context);
        toggleButton.setText("菜单");
        addView(toggleButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setText("会议记录");
        title.setGravity(Gravity.CENTER);
        // Zero width with weight 1 makes the title fill the gap, which keeps the two buttons at
        // the edges.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        qrButton = new Button(context);
        qrButton.setText("扫一扫");
        addView(qrButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces any earlier handler on the button.
     */
    public void setToggleListener(View.OnClickListener listener) {
        toggleButton.setOnClickListener(listener);
    }

    public void setQRCodeListener(View.OnClickListener listener) {
        qrButton.setOnClickListener(listener);
    }
}
