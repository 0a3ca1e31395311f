// Stand-in for the card renderer's layout (not available): a plain FrameLayout root of a card.
package com.baidu.mint.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MintLayout extends FrameLayout {
    public MintLayout(Context context) {
        super(context);
    }

    public MintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
