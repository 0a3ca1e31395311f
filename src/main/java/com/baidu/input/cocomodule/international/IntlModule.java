package com.baidu.input.cocomodule.international;

import com.baidu.BaseImeObserver;
import com.baidu.HandwritingService;
import com.baidu.ImeLifecycleModule;
import com.baidu.InputCoreManager;
import com.baidu.facemoji.LatinListener;
import com.baidu.facemoji.LatinManager;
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
                if (InputCoreManager.latinManager != null) {
                    InputCoreManager.latinManager.onDestroy();
                }
                // The Latin parts (subtypes, dictionaries) read the application context there; the
                // application sets it only once the input core is up.
                HandwritingService.init(this.service);
                InputCoreManager.latinManager = new LatinManager.Builder((LatinListener) this.service).build();
                InputCoreManager.latinManager.onCreate();
            }

            @Override
            public void onDestroy() {
                if (InputCoreManager.latinManager != null) {
                    InputCoreManager.latinManager.onDestroy();
                    InputCoreManager.latinManager = null;
                }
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
