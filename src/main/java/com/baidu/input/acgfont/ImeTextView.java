package com.baidu.input.acgfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of the app's screens and keyboard popups. */
public class ImeTextView extends TextView {

    public ImeTextView(Context context) {
        super(context);
    }

    public ImeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
