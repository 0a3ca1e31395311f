package com.baidu.input.cocomodule.core;

import android.view.View;

import com.baidu.BaseImeObserver;
import com.baidu.ImeLifecycleModule;
import com.baidu.InputCoreManager;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.ServiceLocator;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input_heisha.ImeService;

import java.util.concurrent.ExecutorService;

/**
 * Implementation of {@link IInputCore}: the engine state the panels change (input to the
 * keyboard's own field, international mode), the input settings, and the keyboard input
 * controller that a view with its own input field (a tag or search box) types through.
 */
public class InputCoreModule extends ImeLifecycleModule<BaseImeObserver> implements IInputCore {
    private volatile boolean externalInput;

    private final Core core = new Core() {
        @Override
        public void setExternalInput(boolean external) {
            externalInput = external;
        }

        @Override
        public boolean isExternalInput() {
            return externalInput;
        }

        @Override
        public boolean isIntlMode() {
            return InputCoreManager.isInternational();
        }
    };

    /** Popups go into the keyboard's own window once the panel module has made it. */
    private final Settings settings = new Settings() {
        @Override
        public boolean isKeymapEnabled() {
            IPanel panel = ServiceLocator.get(IPanel.class);
            return panel != null && panel.isReady();
        }
    };

    private final IKeyboardInputController controller = new IKeyboardInputController() {
        private boolean locked;

        private ImeService ime() {
            return InputCoreManager.imeService;
        }

        @Override
        public void setKeymapInterceptor(OnKeymapChangeInterceptor interceptor) {
            if (ime() != null && ime().softKeyboardView != null) {
                ime().softKeyboardView.setKeymapInterceptor(interceptor);
            }
        }

        /** The keyboard view itself, lent to the caller's layout. */
        @Override
        public View createKeymapView() {
            return ime() == null || ime().softKeyboardView == null ? null
                    : ime().softKeyboardView.getHostView();
        }

        /** Starts typing into the field afresh: nothing composed. */
        @Override
        public void prepareKeymap() {
            if (ime() != null && ime().imeController != null) {
                ime().imeController.clearComposing();
            }
        }

        @Override
        public void refreshKeymap() {
            if (ime() != null && ime().imeController != null) {
                ime().imeController.refreshLayout();
            }
        }

        @Override
        public void clearInput() {
            if (ime() != null && ime().imeController != null) {
                ime().imeController.clearInput();
            }
        }

        /** Without composing, what is being composed goes to the field at once. */
        @Override
        public void setComposing(boolean enabled) {
            if (!enabled && ime() != null && ime().imeController != null) {
                ime().imeController.commitPending();
            }
        }

        /** Without suggestions the candidate bar's association is dropped. */
        @Override
        public void setSuggesting(boolean enabled) {
            if (!enabled && ime() != null && ime().imeController != null) {
                ime().imeController.clearAssociation();
            }
        }

        /** Without correction no capital is forced on the next letter. */
        @Override
        public void setCorrecting(boolean enabled) {
            if (!enabled && ime() != null && ime().imeController != null) {
                ime().imeController.clearCapital();
            }
        }

        @Override
        public void setInputLocked(boolean locked) {
            this.locked = locked;
        }

        @Override
        public boolean isOverlay() {
            return InputCoreManager.isFloatMode();
        }

        /** Long-press alternatives are offered unless the input is locked. */
        @Override
        public boolean isAltPopupEnabled() {
            return !locked;
        }
    };

    @Override
    protected BaseImeObserver createObserver(ObservableImeService service) {
        return new BaseImeObserver(service) {
            @Override
            protected ExecutorService getExecutor() {
                return null;
            }

            /** The input engine starts with the service. */
            @Override
            public void onFinishCreate() {
                InputCoreManager.initCore(service);
            }
        };
    }

    @Override
    public IKeyboardInputController getKeyboardInputController() {
        return controller;
    }

    @Override
    public Core getCore() {
        return core;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }
}
