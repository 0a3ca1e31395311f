package com.baidu.input.emojis.arrouter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The download progress of the AR module, with a hint text for its state. */
public class ARModuleProgressBar extends ProgressBar {
    private String hint;
    private boolean downloading;

    public ARModuleProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public ARModuleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setHintString(int resId) {
        hint = getContext().getString(resId);
        setContentDescription(hint);
    }

    public void setHintString(String text) {
        hint = text;
        setContentDescription(hint);
    }

    /** Whether a download runs (the bar shows progress) or not (it shows the hint). */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        setIndeterminate(false);
    }

    public boolean isDownloading() {
        return downloading;
    }

    public String getHintString() {
        return hint;
    }
}
