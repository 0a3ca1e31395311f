package com.baidu;

import android.content.Context;
import android.widget.Toast;

import com.baidu.input_heisha.R;

/**
 * The hint shown over the system accessibility settings: which entry to turn on. It is started
 * from the application context, so it shows as a long toast that stays above the settings page.
 */
public class AccessibilityGuideDialog {
    private final Context context;

    public AccessibilityGuideDialog(Context context) {
        this.context = context;
    }

    public void show() {
        String text = context.getString(R.string.accessibility_guide_text, context.getString(R.string.app_name));
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
