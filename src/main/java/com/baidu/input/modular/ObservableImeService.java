/*
 * Abstract input-method service that fans each lifecycle and input event out to registered
 * observers, consulting an optional interceptor first. Most *Module methods return true when the
 * interceptor claims the event, which skips the observer dispatch that follows the check; false
 * means the observers ran. The int-returning methods treat -1 as undecided: the interceptor is
 * asked first, then each observer in registration order, and the first value other than -1 wins.
 * Starting the input view arms a one-shot init-finish callback that fires once every observer
 * reports idle, either at once or later through notifyModuleFinishInitial.
 */
package com.baidu.input.modular;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.BaseImeObserver;
import com.baidu.CoreSaveWaiter;
import com.baidu.ImeLifecycleCallbacks;
import com.baidu.ImeStateQuery;
import com.baidu.InitFinishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ObservableImeService extends InputMethodService implements InitFinishListener {
    private ImeStateQuery interceptor;
    private EditorInfo editorInfo;
    /**
     * Last values seen by dispatchStartInputView, passed to observers when the init-finish fires
     * later from the main-thread post.
     */
    private boolean startInputRestarting;
    /**
     * Becomes true only when notifyInitFinish actually delivers, and is read through
     * isServiceInitialFinished.
     */
    protected final AtomicBoolean initialFinished = new AtomicBoolean(false);
    protected List<BaseImeObserver> lifecycleObservers = new ArrayList<>();
    /**
     * One-shot callback, set when the input view starts and cleared after delivery or when the
     * input view finishes; null means nothing is waiting.
     */
    private InitFinishListener initFinishCallback;
    /**
     * Filled by addWaiter; each entry is awaited in executeAllDestroyWaiter.
     */
    private List<CoreSaveWaiter> destroyWaiters = new ArrayList<>();

    public void bindLifecycle(BaseImeObserver observer) {
        lifecycleObservers.add(observer);
    }

    public void setInterceptor(ImeStateQuery interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Observers get onPrepareExit before the platform onCreate runs; onFinishCreate is sent only
     * if the interceptor does not claim creation.
     */
    public boolean onCreateModule() {
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onPrepareExit();
        }
        super.onCreate();
        if (interceptor != null && interceptor.onCreate()) {
            return true;
        }
        notifyAfterOnCreate();
        return false;
    }

    public void notifyAfterOnCreate() {
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onFinishCreate();
        }
    }

    public boolean onInitializeInterfaceModule() {
        if (interceptor != null && interceptor.isCandidateVisible()) {
            return true;
        }
        notifyOnInitializeInterface();
        return false;
    }

    public void notifyOnInitializeInterface() {
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onInitializeInterface();
        }
    }

    public boolean onStartInputModule(android.view.inputmethod.EditorInfo attribute, boolean restarting) {
        if (interceptor != null && interceptor.shouldStartInput(attribute, restarting)) {
            return true;
        }

        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onStartInput(attribute, restarting);
        }
        return false;
    }

    /**
     * Final, so subclasses hook in through onStartInputViewInternal; if the interceptor claims the
     * start, neither that hook nor the init-finish arming runs.
     */
    @Override public final void onStartInputView(android.view.inputmethod.EditorInfo info, boolean restarting) {
        if (dispatchStartInputView(info, restarting)) {
            return;
        }
        onStartInputViewInternal(info, restarting);
        // Arms the callback with this service; if all observers are already idle it fires at once,
        // otherwise it waits for notifyModuleFinishInitial.
        setInitFinishCallback(this);
    }

    protected abstract void onStartInputViewInternal(android.view.inputmethod.EditorInfo info, boolean restarting);

    private boolean dispatchStartInputView(android.view.inputmethod.EditorInfo editorInfo, boolean startInputRestarting) {
        // Stored before the interceptor check, so a later init-finish delivery uses this start's
        // editor even when the interceptor claims the start.
        this.editorInfo = editorInfo;
        this.startInputRestarting = startInputRestarting;
        if (interceptor != null && interceptor.shouldStartInputView(editorInfo, startInputRestarting)) {
            return true;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onStartInputView(editorInfo, startInputRestarting);
        }
        return false;
    }

    public boolean onFinishInputViewModule(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        if (interceptor != null && interceptor.shouldFinishInputView(finishingInput)) {
            return true;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onFinishInputView(finishingInput);
        }
        // Cleared only when the interceptor does not claim the finish; after that, an observer
        // turning idle triggers no init-finish until the next view start arms it again.
        initFinishCallback = null;
        return false;
    }

    public boolean onFinishInputModule() {
        super.onFinishInput();
        if (interceptor != null && interceptor.isFullscreenMode()) {
            return true;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onFinishInput();
        }
        return false;
    }

    public boolean onDestroyModule() {
        super.onDestroy();
        if (interceptor != null && interceptor.isExtractMode()) {
            return true;
        }

        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onDestroy();
        }
        return false;
    }

    public boolean onConfigurationChangedModule(Configuration newConfig) {
        // Observers receive onConfigurationUpdated unconditionally, before super and before the
        // interceptor check; only onConfigurationChanged depends on the interceptor.
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onConfigurationUpdated(newConfig);
        }
        super.onConfigurationChanged(newConfig);
        if (interceptor != null && interceptor.handleConfigChange(newConfig)) {
            return true;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onConfigurationChanged(newConfig);
        }
        return false;
    }

    public boolean onWindowHiddenModule() {
        super.onWindowHidden();
        if (interceptor != null && interceptor.isShowingKeymap()) {
            return true;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onWindowHidden();
        }
        return false;
    }

    public boolean onBindInputModule() {
        if (interceptor != null && interceptor.isHardwareKeyboard()) {
            return true;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onBindInput();
        }
        return false;
    }

    public boolean onUnbindInputModule() {
        if (interceptor != null && interceptor.isPortrait()) {
            return true;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onUnbindInput();
        }
        return false;
    }

    public boolean onComputeInsetsModule(Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (interceptor != null && interceptor.applyInsets(outInsets)) {
            return true;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onComputeInsets(outInsets);
        }
        return false;
    }

    public InputConnection getCurrentInputConnectionModule() {
        // A missing interceptor and a null connection from it both yield null; observers are never
        // consulted here.
        InputConnection ic = interceptor != null ? interceptor.getCurrentInputConnection() : null;
        if (ic != null) {
            return ic;
        }
        return null;
    }

    public boolean onViewClickedModule(boolean focusChanged) {
        if (interceptor != null && interceptor.interceptViewClicked(focusChanged)) {
            return true;
        }

        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onViewClicked(focusChanged);
        }
        return false;
    }

    public int onEvaluateFullscreenModeModule() {
        // Example: the interceptor returns -1, the first observer -1 and the second 2, so the
        // method returns 2 and later observers are not asked.
        int mode = interceptor == null ? -1 : interceptor.getCursorPolicy();
        if (mode != -1) {
            return mode;
        }
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            mode = ext.getCursorPolicy();
            if (mode != -1) {
                return mode;
            }
        }
        return -1;
    }

    public int onEvaluateInputViewShownModule() {
        int mode = interceptor == null ? -1 : interceptor.getNavigationPolicy();
        if (mode != -1) {
            return mode;
        }

        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            mode = ext.getNavigationPolicy();
            if (mode != -1) {
                return mode;
            }
        }
        return -1;
    }

    public int onKeyDownModule(int keyCode, KeyEvent event) {
        // Same first-value-other-than-minus-one rule as the policy methods; -1 back means no
        // interceptor or observer returned a decision for the key.
        int handle = interceptor == null ? -1 : interceptor.onKeyEvent(keyCode, event);
        if (handle != -1) {
            return handle;
        }

        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            handle = ext.onKeyEvent(keyCode, event);
            if (handle != -1) {
                return handle;
            }
        }
        return -1;
    }

    public int onKeyUpModule(int keyCode, KeyEvent event) {
        int handle = interceptor == null ? -1 : interceptor.onKeyUpEvent(keyCode, event);
        if (handle != -1) {
            return handle;
        }

        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            handle = ext.onKeyUpEvent(keyCode, event);
            if (handle != -1) {
                return handle;
            }
        }
        return -1;
    }

    public boolean onUpdateSelectionModule(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        // Here the interceptor is checked before the platform onUpdateSelection, so a claimed
        // update skips super as well as the observers.
        if (interceptor != null && interceptor.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart,
            newSelEnd, candidatesStart, candidatesEnd)) {
            return true;
        }

        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }
        return false;
    }

    public void notifyModuleFinishInitial() {
        // Posted to the main looper so the readiness check and callback run on the main thread,
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> notifyInitFinishIfReady());
    }

    private void notifyInitFinishIfReady() {
        if (isAllObserversReady()) {
            notifyInitFinish(editorInfo, startInputRestarting);
        }

    }

    public void notifyWindowShow() {
        for (ImeLifecycleCallbacks ext : lifecycleObservers) {
            ext.onWindowShown();
        }
    }

    public void notifyInitFinish(EditorInfo editorInfo, boolean restarting) {
        // A null callback means none is armed or it was already delivered, so repeated calls do
        // nothing. The flag is set and the observers are told before the service's own listener,
        // then the callback is cleared so it fires once per start.
        if (initFinishCallback != null) {
            initialFinished.set(true);
            for (ImeLifecycleCallbacks ext : lifecycleObservers) {
                ext.onInitFinish(editorInfo, restarting);
            }
            initFinishCallback.onInitFinish(editorInfo, restarting);
            initFinishCallback = null;
        }
    }

    private void setInitFinishCallback(InitFinishListener initFinishCallback) {
        this.initFinishCallback = initFinishCallback;
        if (isAllObserversReady()) {
            notifyInitFinish(editorInfo, startInputRestarting);
        }

    }

    private boolean isAllObserversReady() {
        // An empty observer list counts as ready, so the callback then fires directly from
        // onStartInputView.
        for (BaseImeObserver observer : lifecycleObservers) {
            if (!observer.isIdle()) {
                return false;
            }
        }
        return true;
    }

    public boolean isServiceInitialFinished() {
        return initialFinished.get();
    }

    public void addWaiter (CoreSaveWaiter waiter) {
        destroyWaiters.add(waiter);
    }

    protected void executeAllDestroyWaiter() {
        // Each waiter is awaited in registration order on the calling thread, and the list is
        // cleared only after all have returned, so a later call does not await them again.
        for (CoreSaveWaiter waiter : destroyWaiters) {
            waiter.await();
        }
        destroyWaiters.clear();
    }
}
