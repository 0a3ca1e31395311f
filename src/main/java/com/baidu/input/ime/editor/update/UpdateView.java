/*
 * Builds the update prompt in code as a vertical white LinearLayout: three text views, a check box
 * and a right-aligned row of two buttons, added in that order. Setters fill the texts, switch the
 * visibility of the message, box and cancel button, and attach the click handlers; the caller
 * reads the box back through isChecked once a button is pressed.
 */
package com.baidu.input.ime.editor.update;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input_heisha.R;

/**
 * The update prompt: a title, a message (saving text and reminder), the change log, a "don't
 * remind again" box and the confirm / cancel buttons.
 */
public class UpdateView extends LinearLayout {

    private final TextView titleText;
    private final TextView messageText;
    private final TextView infoText;
    private final CheckBox checkBox;
    private final Button confirmButton;
    private final Button cancelButton;

    public UpdateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // 16 dp turned into pixels, the same on all four sides; at density 2.0 this is 32 px, and
        // the cast drops any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        // The order of these calls fixes the vertical order, title then message then change log;
        // sizes are in sp, as setTextSize(float) uses scaled pixels.
        titleText = addText(context, 18, 0xFF222222);
        messageText = addText(context, 14, 0xFF555555);
        infoText = addText(context, 14, 0xFF555555);

        checkBox = new CheckBox(context);
        checkBox.setText(R.string.update_not_remind);
        addView(checkBox);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.noti_yes);
        // Cancel is added before confirm, so confirm ends up rightmost once Gravity.END packs both
        // to the end of the row.
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        addView(buttons);
    }

    /**
     * Creates a text view, appends it to this layout as the next child and returns it so the
     * constructor can keep a reference.
     */
    private TextView addText(Context context, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        addView(view);
        return view;
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setMessageText(CharSequence text) {
        messageText.setText(text);
    }

    public void setMessageVisibility(int visibility) {
        messageText.setVisibility(visibility);
    }

    public void setInfoText(CharSequence text) {
        infoText.setText(text);
    }

    public void setCheckVisibility(int visibility) {
        checkBox.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public boolean isChecked() {
        // A hidden box counts as unticked, so a tick left from an earlier showing is ignored once
        // setCheckVisibility hides it.
        return checkBox.getVisibility() == VISIBLE && checkBox.isChecked();
    }
}
