/*
 * Forwards characters and deletions to the IME controller held by InputCoreManager, and reports
 * URL input by inspecting the current composing text.
 */
package com.baidu;

import android.text.TextUtils;

public class EditorCharSink implements CharInputSink {
    @Override
    public void inputChar(int codePoint) {
        InputCoreManager.imeService.imeController.sendCodePoint(codePoint);
    }

    @Override
    public void deleteBackward() {
        // Sent as the delete function key.
        InputCoreManager.imeService.imeController.handleKey(InputController.FUNC_DELETE);
    }

    @Override
    public boolean isUrlInput() {
        ComposingBuffer cb = InputCoreManager.imeService.imeController.getComposingBuffer();
        if (cb != null) {
            String str = cb.getComposingText(false);
            if (!TextUtils.isEmpty(str)) {
                // Apostrophes are stripped after lowercasing, so composing text such as "Ht'tp"
                // becomes "http" and matches; the whole text must equal one of the three schemes,
                // so "https:" does not match.
                str = str.toLowerCase().replaceAll("'", "");
                if ("http".equals(str) || "https".equals(str) || "ftp".equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }
}
