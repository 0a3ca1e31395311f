/*
 * Sits between the input method service and an ImeHandler and decides, for each service callback,
 * whether the handler runs and what answer the service gets. onCreate builds the ConfigCheck and
 * the handler that every other instance method reads, so it has to run first; only
 * shouldStartInput copes with it not having run. Most callbacks come down to !isImeDisabled(),
 * some also forward to the handler, and the int-returning ones use -1 for the disabled case.
 * shouldStartInput can also run the service's deferred set-up through the static application
 * stored by setApplication.
 */
package com.baidu;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.input.ImeApplicationLike;
import com.baidu.input_heisha.ImeService;

public class ImeStateController implements ImeStateQuery {
    private ImeHandler imeHandler;
    /**
     * Static, so every instance shares it. setApplication must have stored it before
     * shouldStartInput reaches its set-up branch, or that branch throws NullPointerException.
     */
    private static ImeApplicationLike applicationLike;
    private ImeService imeService;
    private ConfigCheck modeState;

    public ImeStateController(ImeService service) {
        imeService = service;
    }

    @Override
    public boolean onCreate() {
        // Both objects are built before the readiness check, so later calls such as
        // isCandidateVisible still find a handler when this method returns false.
        modeState = new ConfigCheck();
        imeHandler = new ImeHandler(imeService);
        if (!modeState.isImeReady(imeService)) {
            return false;
        }
        imeHandler.onCreate();
        return true;
    }

    @Override
    public boolean isCandidateVisible() {
        // Returns false only in direct boot mode while not ready; in every other case the
        // handler's onInitializeInterface runs and true is returned.
        if (modeState.isDirectBootMode() && !modeState.isImeReady(imeService)) {
            return false;
        }
        imeHandler.onInitializeInterface();
        return true;
    }

    public static void setApplication(ImeApplicationLike imeApplicationLike){
        applicationLike=imeApplicationLike;
    }

    @Override
    public boolean shouldStartInput(EditorInfo editorInfo, boolean restarting) {
        // The null checks let this method run before onCreate: with no ConfigCheck yet, neither
        // branch runs and false is returned.
        if (modeState != null && modeState.isImeReady(imeService)) {
            imeHandler.onStartInput(editorInfo, restarting);
            return true;
        } else if (modeState != null && isInputAllowed()) {
            applicationLike.initStorage();
            applicationLike.initImeData();
            imeService.notifyAfterOnCreate();
            imeService.onCreate4NonDirectBoot();
            imeService.notifyOnInitializeInterface();
            imeService.onInit4NonDirectBoot();
        }
        return false;
    }

    @Override
    public boolean shouldStartInputView(EditorInfo editorInfo, boolean restarting) {
        if (!modeState.isImeDisabled()) {
            imeHandler.onStartInputView(editorInfo, restarting);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleConfigChange(Configuration configuration) {
        return !modeState.isImeDisabled();
    }

    @Override
    public boolean isHardwareKeyboard() {
        return !modeState.isImeDisabled();
    }

    @Override
    public boolean isPortrait() {
        return !modeState.isImeDisabled();
    }

    @Override
    public boolean isShowingKeymap() {
        return !modeState.isImeDisabled();
    }

    @Override
    public boolean isFullscreenMode() {
        // Runs the handler's onFinishInput whenever input is not disabled, then reports true.
        if (!modeState.isImeDisabled()) {
            imeHandler.onFinishInput();
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldFinishInput(boolean finishingInput) {
        return !modeState.isImeDisabled();
    }

    @Override
    public boolean isExtractMode() {
        return !modeState.isImeDisabled();
    }

    @Override
    public boolean applyInsets(InputMethodService.Insets outInsets) {
        return !modeState.isImeDisabled();
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        // Returns null in the disabled case, so callers have to check the result before using it.
        if (!modeState.isImeDisabled()) {
            return imeService.getParentInputConnection();
        }
        return null;
    }

    @Override
    public boolean shouldFinishInputView(boolean finishingInputView) {
        return !modeState.isImeDisabled();
    }

    @Override
    public int getCursorPolicy() {
        // When disabled this returns -1, as every int-returning method here does; otherwise it
        // returns 0, and getNavigationPolicy returns 1.
        if (!modeState.isImeDisabled()) {
            return 0;
        }
        return -1;
    }

    @Override
    public int getNavigationPolicy() {
        if (!modeState.isImeDisabled()) {
            return 1;
        }
        return -1;
    }

    @Override
    public int onKeyEvent(int keyCode, KeyEvent event) {
        if (!modeState.isImeDisabled()) {
            // 1 means the handler consumed the key and 0 that it did not. -1 is kept for the
            // disabled case, so a caller can tell it apart from a key the handler declined.
            return imeHandler.onKeyDown(keyCode, event) ? 1 : 0;
        }
        return -1;
    }

    @Override
    public int onKeyUpEvent(int keyCode, KeyEvent event) {
        // Uses the same three-value scheme as onKeyEvent, for key releases.
        if (!modeState.isImeDisabled()) {
            return imeHandler.onKeyUp(keyCode, event) ? 1 : 0;
        }
        return -1;
    }

    @Override
    public boolean onUpdateSelection(int oldSelStart, int oldSelEnd,
                                     int newSelStart, int newSelEnd,
                                     int candidatesStart, int candidatesEnd) {
        return !modeState.isImeDisabled();
    }

    public void enableAltMode() {
        modeState.setAltMode();
    }

    public void disableAltMode() {
        modeState.clearAltMode();
    }

    /**
     * The regular set-up (onCreate4NonDirectBoot / onInit4NonDirectBoot) has run: from now on the
     * handler steps aside and the service's own code handles every step.
     */
    public void onServiceCreated() {
        enableAltMode();
    }

    /**
     * Has the same effect as onServiceCreated.
     */
    public void onInterfaceInitialized() {
        enableAltMode();
    }

    @Override
    public boolean interceptViewClicked(boolean focusChanged) {
        return !modeState.isImeDisabled();
    }

    /**
     * The same test shouldStartInput uses to decide whether the deferred set-up may run.
     */
    public boolean isInputAllowed() {
        return !modeState.isImeDisabled();
    }
}
