package com.baidu;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.baidu.input_heisha.ImeService;

/**
 * Runs the service while ImeStateController keeps the regular set-up back (direct boot: the
 * device is still locked, so settings and dictionaries cannot be read). It builds no keyboard of
 * its own: it remembers the editor it is attached to and lets every key through to the editor.
 */
public class ImeHandler {

    private final ImeService service;
    private EditorInfo editorInfo;
    private boolean inputViewStarted;

    public ImeHandler(ImeService service) {
        this.service = service;
    }

    public void onCreate() {
        editorInfo = null;
        inputViewStarted = false;
    }

    public void onInitializeInterface() {
        inputViewStarted = false;
    }

    public void onStartInput(EditorInfo info, boolean restarting) {
        editorInfo = info;
    }

    public void onStartInputView(EditorInfo info, boolean restarting) {
        editorInfo = info;
        inputViewStarted = true;
    }

    public void onFinishInput() {
        editorInfo = null;
        inputViewStarted = false;
    }

    /** Keys are not consumed here: the editor gets them as typed. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
