package com.baidu.input.cocomodule.international;

import com.baidu.BaseImeObserver;
import com.baidu.ImeLifecycleModule;
import com.baidu.InputCoreManager;
import com.baidu.input.modular.ObservableImeService;

import java.util.concurrent.ExecutorService;

/**
 * Implementation of {@link IIntl}: hands selection changes to the Latin manager while a Latin
 * keyboard is in use.
 */
public class IntlModule extends ImeLifecycleModule<BaseImeObserver> implements IIntl {
    @Override
    protected BaseImeObserver createObserver(ObservableImeService service) {
        return new BaseImeObserver(service) {
            @Override
            protected ExecutorService getExecutor() {
                return null;
            }
        };
    }

    @Override
    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        if (InputCoreManager.latinManager != null) {
            InputCoreManager.latinManager.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        }
    }
}
