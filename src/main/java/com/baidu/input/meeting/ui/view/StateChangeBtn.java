/*
 * Horizontal, clickable button built from a layout resource, showing an optional icon and a label
 * read from XML attributes. The constructor reads both attributes before calling init, because
 * init inflates the layout and then fills the icon and text views from those fields.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.Ads;
import com.baidu.input_heisha.R;

public class StateChangeBtn extends LinearLayout {
    private int mIconId;
    private String mText;

    public StateChangeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, Ads.Styleables.StateChangeBtn);
        // -1 means no icon was given, and init then leaves the icon view untouched.
        mIconId = mTypedArray.getResourceId(0, -1);
        mText = mTypedArray.getString(1);
        mTypedArray.recycle();
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.view_state_change_btn, this);

        if (-1 != mIconId) {
            ImageView imageView = (ImageView) findViewById(R.id.icon);
            imageView.setImageResource(mIconId);
        }
        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(mText);

    }
}
