package com.baidu.input.ime.cloudinput;

import android.view.inputmethod.EditorInfo;

import com.baidu.InputCoreManager;

/**
 * What a cloud request tells the engine about where the user types: the editor's package, the
 * suggestion editor id picked for it, and the usage log to send along.
 */
public class CloudInfo {

    private static int editorId;

    private byte[] log;

    /**
     * The package of the editor the keyboard is serving, or null when there is none; the
     * keyboard's own while it types into its own box (the search service's fake connection).
     */
    public static String getSugPackageInfo() {
        if (InputCoreManager.imeService == null) {
            return null;
        }
        if (InputCoreManager.imeService.isFakeInputConnection()) {
            return InputCoreManager.imeService.getPackageName();
        }
        EditorInfo info = InputCoreManager.imeService.getCurrentInputEditorInfo();
        return info == null ? null : info.packageName;
    }

    public static int getEditorId() {
        return editorId;
    }

    public static void setEditorId(int id) {
        editorId = id;
    }

    public byte[] getLog() {
        return log;
    }

    public void setLog(byte[] log) {
        this.log = log;
    }
}
