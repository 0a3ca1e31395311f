package com.baidu.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.ClipSettingView;
import com.baidu.IntentPage;

/**
 * Clipboard settings page (codes 55 and 64; extra "key" 48424, "extra_type" 1 from the
 * notification or the keyboard, 2 from the clip list): hosts a ClipSettingView.
 */
public class ImeFrontSettingActivity extends Activity {
    private IntentPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || getIntent().getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        ClipSettingView view = new ClipSettingView(this);
        page = view;
        setContentView(view);
        page.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (page != null) {
            page.handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null && isFinishing()) {
            page.onExit();
        }
    }
}
