/*
 * Commits the stored word through the global input service's controller when launched; the type is
 * only kept for callers to read back.
 */
package com.baidu;

import android.text.TextUtils;

/**
 * Commits a cloud or suggestion word into the editor. keepComposing leaves the composition open.
 */
public class WordCommitAction implements IntentLauncher {

    private final String word;
    private final int type;
    private final boolean keepComposing;

    public WordCommitAction(String word, int type, boolean keepComposing) {
        this.word = word;
        this.type = type;
        this.keepComposing = keepComposing;
    }

    @Override
    public boolean tryLaunchIntent() {
        // An empty word, or a missing service or controller, makes the launch report false with
        // nothing committed.
        if (TextUtils.isEmpty(word) || InputCoreManager.imeService == null
                || InputCoreManager.imeService.imeController == null) {
            return false;
        }
        InputCoreManager.imeService.imeController.commitText(word, -1, keepComposing);
        return true;
    }

    public int getType() {
        return type;
    }
}
