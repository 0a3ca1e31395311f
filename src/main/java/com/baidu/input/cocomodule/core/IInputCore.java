package com.baidu.input.cocomodule.core;

/**
 * The input-core module as other parts of the keyboard reach it through ServiceLocator: the
 * controller that takes key input, the engine state and the input settings.
 */
public interface IInputCore {

    /** Engine state the panels change. */
    interface Core {
        /** Whether keys go to an input field of the keyboard itself instead of the editor. */
        void setExternalInput(boolean external);

        boolean isExternalInput();

        boolean isIntlMode();
    }

    interface Settings {
        boolean isKeymapEnabled();
    }

    IKeyboardInputController getKeyboardInputController();

    Core getCore();

    Settings getSettings();

    default IKeyboardInputController getKeyboardController() {
        return getKeyboardInputController();
    }

    default IKeyboardInputController getInputController() {
        return getKeyboardInputController();
    }
}
