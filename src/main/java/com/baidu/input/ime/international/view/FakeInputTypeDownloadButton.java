package com.baidu.input.ime.international.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download button shown while an input type waits for its real download button: it only
 * carries the state (waiting, downloading) so the row looks right, and downloads nothing itself.
 */
public class FakeInputTypeDownloadButton extends AbsInputTypeDownloadCompactButton {
    public FakeInputTypeDownloadButton(Context context) {
        super(context);
    }

    public FakeInputTypeDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
