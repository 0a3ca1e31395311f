package com.baidu.input.cocomodule.core;

import android.view.View;

/**
 * The keyboard input controller as other views use it: a view with its own input field (a tag or
 * search box) makes the keyboard type into it, locks or clears the input, and switches the
 * composing, suggesting and correcting features for it.
 */
public interface IKeyboardInputController {
    /** Told when the candidate bar switches between its normal and candidate-list mode. */
    interface OnCandModeChangeListener {
        void onCandModeChanged(boolean candidateMode);
    }

    /** Asked before the keymap changes; true means the change was handled here. */
    interface OnKeymapChangeInterceptor {
        boolean onKeymapChange();
    }

    void setKeymapInterceptor(OnKeymapChangeInterceptor interceptor);

    /** Makes the keymap view that types into the caller's own input field. */
    View createKeymapView();

    void prepareKeymap();

    void refreshKeymap();

    void clearInput();

    void setComposing(boolean enabled);

    void setSuggesting(boolean enabled);

    void setCorrecting(boolean enabled);

    void setInputLocked(boolean locked);

    /** Whether the keyboard view is shown over another app's window (overlay). */
    boolean isOverlay();

    /** Whether long-pressing a key offers alternative characters. */
    boolean isAltPopupEnabled();
}
