/*
 * Ties the Latin languages' manager, kept in the static InputCoreManager.latinManager, to the
 * service's lifecycle. onFinishCreate replaces any earlier manager with one hosted by the service,
 * the input-view callbacks reach it only in Latin mode, and onDestroy destroys and clears it.
 * updateSelection forwards selection changes whenever a manager exists, whatever the mode. The
 * service must implement LatinListener, since it is cast to that type.
 */
package com.baidu.input.cocomodule.international;

import android.view.inputmethod.EditorInfo;

import com.baidu.BaseImeObserver;
import com.baidu.ComponentRegistry;
import com.baidu.ImeLifecycleModule;
import com.baidu.InputControllers;
import com.baidu.InputCoreManager;
import com.baidu.Language;
import com.baidu.facemoji.LatinListener;
import com.baidu.facemoji.LatinManager;
import com.baidu.facemoji.input.InputInterceptor;
import com.baidu.facemoji.keyboard.modified.KeyboardLayoutSet;
import com.baidu.input.modular.ObservableImeService;

import java.util.concurrent.ExecutorService;

/**
 * Implementation of {@link IIntl}: makes the Latin manager when the service is created and hands
 * it the selection changes.
 */
public class IntlModule extends ImeLifecycleModule<BaseImeObserver> implements IIntl {
    @Override
    protected BaseImeObserver createObserver(ObservableImeService service) {
        return new BaseImeObserver(service) {
            @Override
            protected ExecutorService getExecutor() {
                return null;
            }

            /** The Latin languages' manager, hosted by the created service (its LatinListener). */
            @Override
            public void onFinishCreate() {
                // A repeated onFinishCreate would otherwise leave the earlier manager running; it
                // is destroyed before being replaced.
                if (InputCoreManager.latinManager != null) {
                    InputCoreManager.latinManager.onDestroy();
                }
                InputCoreManager.latinManager = new LatinManager.Builder((LatinListener) this.service)
                        .inputInterceptor(new InputInterceptor() {
                            /** The 🌐 key (code -10) goes on to the next installed language. */
                            @Override
                            public boolean interceptCodeInput(int code) {
                                // Only the language-switch code is consumed here by returning
                                // true; every other code, and all text below, returns false.
                                if (code != KeyboardLayoutSet.CODE_LANGUAGE_SWITCH) {
                                    return false;
                                }
                                // The registry names the language after the current one, and that
                                // language's own controller switches to it, so the switch may move
                                // to a different controller.
                                Language next = ComponentRegistry.getInstance().getNextLanguage();
                                InputControllers.getControllerFor(next).switchToSubtype(next);
                                return true;
                            }

                            @Override
                            public boolean interceptTextInput(String text) {
                                return false;
                            }
                        }).build();
                // The new manager is started only once it is stored in
                // InputCoreManager.latinManager.
                InputCoreManager.latinManager.onCreate();
            }

            /** A Latin language in use follows each editor that starts (its caps mode, its suggestions). */
            @Override
            public void onStartInputView(EditorInfo info, boolean restarting) {
                // super runs first so the base observer handles the new editor before the manager
                // does.
                super.onStartInputView(info, restarting);
                if (InputCoreManager.isLatinMode()) {
                    InputCoreManager.latinManager.onStartInputView(info, restarting);
                }
            }

            @Override
            public void onFinishInputView(boolean finishingInput) {
                if (InputCoreManager.isLatinMode()) {
                    InputCoreManager.latinManager.onFinishInputView();
                }
            }

            @Override
            public void onDestroy() {
                if (InputCoreManager.latinManager != null) {
                    InputCoreManager.latinManager.onDestroy();
                    // Clearing the field lets updateSelection and a later onFinishCreate see that
                    // no manager exists.
                    InputCoreManager.latinManager = null;
                }
            }
        };
    }

    @Override
    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        // Selection changes are dropped while no manager exists, before creation or after destroy.
        if (InputCoreManager.latinManager != null) {
            InputCoreManager.latinManager.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        }
    }
}
