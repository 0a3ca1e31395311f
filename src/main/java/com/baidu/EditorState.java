package com.baidu;

import android.view.inputmethod.EditorInfo;

/**
 * The input type (EditorInfo.inputType) of the editor the service is bound to; 0 with none.
 */
public final class EditorState {
    private EditorState() {
    }

    public static int getInputType() {
        if (InputCoreManager.imeService == null) {
            return 0;
        }
        EditorInfo info = InputCoreManager.imeService.getCurrentInputEditorInfo();
        return info != null ? info.inputType : 0;
    }
}
