package com.baidu;

import android.view.inputmethod.EditorInfo;

/**
 * Tracks a compose session: text the keyboard set as composing text in the editor that is not yet
 * committed. Pausing records when another screen (such as an OCR result) took the focus.
 */
public final class ComposeManager {
    private static final ComposeManager INSTANCE = new ComposeManager();

    private boolean active;
    private String packageName;
    private long pauseTime;

    private ComposeManager() {
    }

    public static ComposeManager getInstance() {
        return INSTANCE;
    }

    public void onStartInput(EditorInfo info) {
        String pkg = info != null ? info.packageName : null;
        if (active && packageName != null && !packageName.equals(pkg)) {
            finish();
        }
        packageName = pkg;
    }

    public void start() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    /** Ends the session; the editor keeps the composing text as committed text. */
    public void finish() {
        if (active && InputCoreManager.imeService != null
                && InputCoreManager.imeService.getCurrentInputConnection() != null) {
            InputCoreManager.imeService.getCurrentInputConnection().finishComposingText();
        }
        active = false;
    }

    /** A popup shown over the keyboard during a compose session is closed (a touch on the keys). */
    public void hidePopup() {
        if (active && InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }
    }

    public void setPauseTime(long time) {
        pauseTime = time;
    }

    public void clearPauseTime() {
        pauseTime = 0;
    }

    public long getPauseTime() {
        return pauseTime;
    }
}
