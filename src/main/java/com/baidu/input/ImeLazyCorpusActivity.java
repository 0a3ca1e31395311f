/*
 * Hosts a LazyCorpusPanel full-screen inside a RelativeLayout. It is built only when the launch
 * intent carries the expected key and type 1, and, if the intent asks for storage, only when the
 * SD card is present. The intent also supplies the orientation, a "tips" flag for the panel and
 * the starting page index. onStart and onResume refresh the panel. onStop hides it and finishes
 * the screen unless triggerKeep was called since the last stop, then drops the view tree and panel
 * once finishing. Back is swallowed on key down and used on key up to leave the panel's edit mode.
 */
package com.baidu.input;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.AppContext;
import com.baidu.EmojiInitializer;
import com.baidu.LazyCorpusPanel;
import com.baidu.ToastUtil;
import com.baidu.input_heisha.R;

public final class ImeLazyCorpusActivity extends ImeHomeFinishActivity {
    private RelativeLayout rootLayout;
    private LazyCorpusPanel corpusPanel;
    /**
     * One-shot flag: onStop finishes the activity unless this is true and then clears it, so each
     * triggerKeep call spares only the next stop.
     */
    private boolean keepAlive = false;
    public final void triggerKeep() {
        keepAlive = true;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Any launch without this exact key value closes the screen before a window or panel
        // exists, which is why the later lifecycle methods null-check corpusPanel.
        if (intent.getIntExtra("key_uid",0) != 0x0000BD28) {
            finish();
            return;
        }
        // Only launches that ask for storage depend on the SD card; they prepare the storage
        // directories and finish with a toast when the card is unavailable.
        if (intent.getBooleanExtra("storage",false)) {
            EmojiInitializer.initStorageDirs(this);
            if (!AppContext.sdcardAvailable) {
                ToastUtil.show(this, getString(R.string.sdcard_removed), 0);
                finish();
                return;
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The requested orientation is applied on every release except API 26 and 27; a missing
        // extra gives -1, which is SCREEN_ORIENTATION_UNSPECIFIED.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(intent.getIntExtra("orientation", -1));
        }

        final int type = intent.getIntExtra("type", 0);

        if (type != 1) {
            finish();
            return;
        }

        final String tips = intent.getStringExtra("tips");
        // Only the text "true", with surrounding whitespace ignored, enables tips: " true " gives
        // true, while null, "TRUE" or "yes" give false.
        final boolean openTips =
                tips != null && tips.trim().equals("true");

        corpusPanel = new LazyCorpusPanel(this, openTips);

        rootLayout = new RelativeLayout(this, null);
        final ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(corpusPanel.getRootView(), lp);

        setContentView(rootLayout);

        // Select the page passed in the intent, defaulting to the current one.
        corpusPanel.setState(
                intent.getIntExtra("index", corpusPanel.getState()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();

        if (corpusPanel != null) {
            corpusPanel.refresh();
        }

        if (AppContext.imeService != null && AppContext.imeService.isInputViewShown()) {
            AppContext.imeService.hideSoft(true);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (corpusPanel != null)
            corpusPanel.refresh();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (corpusPanel != null) {
            corpusPanel.onHide();
        }

        // Without a preceding triggerKeep, any stop, such as leaving for another app, ends the
        // screen; the flag is then reset whatever its value was.
        if (!keepAlive) {
            finish();
        }
        keepAlive = false;

        // References are released only when the screen will not come back, whether it is finishing
        // from the call above or from an earlier finish.
        if (isFinishing()) {
            if (rootLayout != null) {
                rootLayout.removeAllViews();
                rootLayout = null;
            }
            corpusPanel = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consuming Back on key down keeps the default Back handling from starting, so the key-up
        // handler below decides what Back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // With a panel, Back only turns edit mode off and never closes the screen; with no panel
        // it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && corpusPanel != null) {
            corpusPanel.toggleEditMode(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
