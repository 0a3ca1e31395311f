package com.baidu;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.input_heisha.ImeService;

/**
 * The service's interceptor: the place where a module may take over a lifecycle call before the
 * service handles it. Until the service has been created nothing can be taken over; afterwards the
 * service itself handles every call, so each hook answers "not handled" (false, -1 or null).
 */
public class ImeInterceptor implements ImeStateQuery {
    private final ImeService service;
    private boolean created;
    private boolean interfaceReady;

    public ImeInterceptor(ImeService service) {
        this.service = service;
    }

    public void onServiceCreated() {
        created = true;
    }

    public void onInterfaceInitialized() {
        interfaceReady = true;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isInterfaceReady() {
        return interfaceReady;
    }

    @Override
    public boolean shouldStartInput(EditorInfo info, boolean restarting) {
        return false;
    }

    @Override
    public boolean shouldStartInputView(EditorInfo info, boolean restarting) {
        return false;
    }

    @Override
    public boolean isExtractMode() {
        return false;
    }

    @Override
    public boolean shouldFinishInput(boolean finishingInput) {
        return false;
    }

    @Override
    public boolean shouldFinishInputView(boolean finishingInput) {
        return false;
    }

    @Override
    public boolean applyInsets(InputMethodService.Insets insets) {
        return false;
    }

    @Override
    public boolean isFullscreenMode() {
        return false;
    }

    @Override
    public boolean handleConfigChange(Configuration config) {
        return false;
    }

    @Override
    public boolean isPortrait() {
        return false;
    }

    @Override
    public boolean isCandidateVisible() {
        return false;
    }

    @Override
    public boolean isHardwareKeyboard() {
        return false;
    }

    @Override
    public boolean isShowingKeymap() {
        return false;
    }

    @Override
    public int getCursorPolicy() {
        return -1;
    }

    @Override
    public int getNavigationPolicy() {
        return -1;
    }

    @Override
    public int onKeyEvent(int keyCode, KeyEvent keyEvent) {
        return -1;
    }

    @Override
    public int onKeyUpEvent(int keyCode, KeyEvent event) {
        return -1;
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        return false;
    }

    public boolean interceptViewClicked(boolean focusChanged) {
        return false;
    }
}
