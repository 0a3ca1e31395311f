/*
 * Contract that both controllers implement, and that InputControllers returns. It covers language,
 * input-type and layout switching, keyboard reload, candidate refresh, keyboard size and the two
 * indexed stores.
 */
package com.baidu;

public interface LanguageController extends InputCallback {
    // Maps a keyboard id to its index in the session store.
    byte mapKeyCode(byte keyCode);

    void onLayoutSwitch(InputLayout layout);

    void switchToSubtype(Language subtype);

    void setSubtype(Language subtype, boolean isSystemLangAllowSwitchCandidateMode);

    void changeSubtypeSafely(Language currentSubtype, Language newSubtype, boolean isSystemLangAllowSwitchCandidateMode);

    void reloadKeyboard(boolean needLoadSoftMap, boolean restoreTools);

    void refreshCandidates();

    void onInputTypeChange(InputType inputType);

    /**
     * Returns true only when the size actually changed.
     */
    boolean updateKeyboardSize(int width, int height);

    int getKeyboardWidth();

    int getKeyboardHeight();

    boolean isInitialized();

    IndexedStore<KeyboardPanel> getEngineStore();

    IndexedStore<KeyMapSkin> getSessionStore();
}
