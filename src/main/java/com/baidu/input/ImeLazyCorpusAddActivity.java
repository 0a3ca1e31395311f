/*
 * Shows a dialog-like screen for adding a lazy-corpus entry, built from the lazy_add_dialog
 * layout; in night mode that layout sits under a half-transparent black overlay. The activity
 * closes itself on any configuration change, new intent or pause, and every finish plays the
 * float_scale_in transition. A static clipPasted flag, reset in onCreate, lets other code set and
 * query a pasted state.
 */
package com.baidu.input;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baidu.ImeSettings;
import com.baidu.input.lazy.LazyCorpusAddLayout;
import com.baidu.input_heisha.R;

public class ImeLazyCorpusAddActivity extends ImeHomeFinishActivity {
    private LazyCorpusAddLayout addLayout;
    private EditText inputText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Same key check as the other screens: a missing or different value finishes before any
        // layout is set, which leaves addLayout null.
        if (intent.getIntExtra("key_uid",0) != 0x0000BD28) {
            finish();
            return;
        }

        if (!ImeSettings.nightMode) {
            setContentView(R.layout.lazy_add_dialog);
        } else {
            FrameLayout rootLayout = new FrameLayout(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(R.layout.lazy_add_dialog, rootLayout);
            View floatLayout = new View(this);
            // Black at about half alpha, added last so it draws over the inflated layout.
            floatLayout.setBackgroundColor(0x80000000);
            rootLayout.addView(floatLayout);
            setContentView(rootLayout);
        }

        inputText = (EditText) findViewById(R.id.sym_collection);
        inputText.setInputType(1920);
        inputText.setSingleLine(false);

        addLayout =
                (LazyCorpusAddLayout) findViewById(R.id.lazy_col_root);

        // Reset on every successful create so a pasted state from an earlier dialog does not carry
        // over.
        setClipPasted(false);
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }

    @Override
    protected void onResume(){
        // Posts addLayout itself as a Runnable, so its run() executes about 200 ms later on the UI
        // thread, after the screen has resumed.
        addLayout.postDelayed(addLayout, 200);
        super.onResume();
        if (inputText != null) inputText.requestFocus();
    }

    @Override
    protected void onPause(){
        super.onPause();
        finish();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.float_scale_in, 0);
    }

    /**
     * Static, so every instance shares it and it outlives the activity.
     */
    private static boolean clipPasted = false;

    public static void setClipPasted(boolean clipPasted) {
        ImeLazyCorpusAddActivity.clipPasted = clipPasted;
    }

    public static boolean isClipPasted() {
        return clipPasted;
    }
}
