/*
 * Sequences language, input-type, layout, keyboard and soft-map switches, and leaves the concrete
 * work to the subclass's abstract apply methods. Each public entry point runs a fixed order: a
 * before step, the subclass apply step, then an after hook. The before step may itself trigger a
 * full language switch. Every language change goes through switchSubtype, which lets the outgoing
 * language's controller tear down its view, stores the new language in the registry, and then
 * applies it. Subclasses share the keyboard size, the initialized and size-changed flags, the
 * current keyboard id and the two stores they pass in.
 */
package com.baidu;

abstract class BaseInputController implements LanguageController {
    private final IndexedStore<KeyboardPanel> engineStore;
    /**
     * Keyboard size in pixels; it stays 0 until updateKeyboardSize or a subclass fills it in.
     */
    int mKeyboardHeight;
    int mKeyboardWidth;
    private long inputTypeMsgId;
    boolean initialized;
    /**
     * Set by updateKeyboardSize when the size really changes; SubtypeInputController reads it and
     * clears it once it has reconfigured.
     */
    boolean keyboardSizeChanged;
    private long keyboardMsgId;
    private long languageMsgId;
    private long layoutMsgId;
    private boolean softMapLoaded;
    private long softMapMsgId;
    private final IndexedStore<KeyMapSkin> sessionStore;
    /**
     * -1 until a subclass's applyKeyboard records the keyboard it switched to.
     */
    int currentKeyboard = -1;

    /**
     * The subclass picks the store capacities (32 or the label count for the default controller,
     * 11 for the subtype controller).
     */
    BaseInputController(IndexedStore<KeyboardPanel> delegate, IndexedStore<KeyMapSkin> store) {
        this.engineStore = delegate;
        this.sessionStore = store;
    }

    /**
     * Reached only through applyKeyboardSafely, so an IME view is known to exist when it runs.
     */
    protected abstract void applyKeyboard(int keyId, boolean empty);

    Language getCurrentSubtype() {
        return ComponentRegistry.getInstance().getCurrentLanguage();
    }

    @Override
    public final void switchToSubtype(Language language) {
        // The outgoing language is always the registry's current one, and the layout is always
        // switched, because changeSubtype passes true.
        changeSubtype(getCurrentSubtype(), language);
    }

    public void changeSubtype(Language currentSubtype, Language newSubtype) {
        switchSubtype(currentSubtype, newSubtype, true);
    }

    @Override
    public void setSubtype(Language language, boolean isSwitchLayout) {
        switchSubtype(getCurrentSubtype(), language, isSwitchLayout);
    }

    @Override
    public void changeSubtypeSafely(Language currentSubtype, Language newSubtype, boolean isSwitchLayout) {
        switchSubtype(currentSubtype, newSubtype, isSwitchLayout);
    }

    /**
     * Returns with no hooks and no registry change when the language is unavailable. The registry
     * is updated before onSubtypeChanged and applySubtype, so getCurrentSubtype already returns
     * the new language inside them. A null current language skips teardown, for example on the
     * first switch.
     */
    private void switchSubtype(Language currentSubtype, Language newSubtype, boolean isSwitchLayout) {
        if (!ComponentRegistry.getInstance().isLanguageAvailable(newSubtype)) {
            return;
        }
        log("switchLanguage");
        recordStage(0);
        if (currentSubtype != null) {
            // The teardown goes to the controller of the outgoing language, which may be a
            // different instance from this one.
            InputControllers.getControllerFor(currentSubtype).onInputViewChange(currentSubtype, newSubtype);
        }
        ComponentRegistry.getInstance().setCurrentLanguage(newSubtype);
        onSubtypeChanged(currentSubtype, newSubtype);
        notifyBeforeSwitch(newSubtype);
        applySubtype(newSubtype, isSwitchLayout);
        onSubtypeSwitched(newSubtype);
        recordEvent(getLanguageMsgId(), "switchLanguage");
    }

    public void onSubtypeChanged(Language currentSubtype, Language newSubtype) {
    }

    protected abstract void applySubtype(Language subtype, boolean isSystemLangAllowSwitchCandidateMode);

    protected abstract void applyLayout(InputLayout layout);

    protected abstract void applyInputType(InputType inputType);

    @Override
    public final void onInputTypeChange(InputType inputType) {
        switchInputType(inputType);
        applyInputType(inputType);
        onLayoutChanged(inputType);
    }

    @Override
    public final void onLayoutSwitch(InputLayout layout) {
        // Unlike the input-type path, a language change triggered here runs with isSwitchLayout
        // false.
        switchLayoutType(layout);
        applyLayout(layout);
        onLayoutChange(layout);
    }

    public void onSubtypeSwitched(Language subtype) {
    }

    /**
     * Without an IME view the switching and switched hooks are skipped as well as the apply step.
     */
    public final void applyKeyboardSafely(int keyboardId, boolean isSaveLabel) {
        if (!hasImeView()) {
            return;
        }
        onKeyboardSwitching(keyboardId);
        applyKeyboard(keyboardId, isSaveLabel);
        onKeyboardSwitched(keyboardId);
    }

    protected abstract void applySoftMap(boolean isSaveLabel, boolean restoreTools);

    @Override
    public boolean updateKeyboardSize(int width, int height) {
        if (mKeyboardWidth == width && mKeyboardHeight == height) {
            return false;
        }
        mKeyboardWidth = width;
        mKeyboardHeight = height;
        this.keyboardSizeChanged = true;
        return true;
    }

    @Override
    public int getKeyboardWidth() {
        return mKeyboardWidth;
    }

    @Override
    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public IndexedStore<KeyboardPanel> getEngineStore() {
        return engineStore;
    }

    @Override
    public IndexedStore<KeyMapSkin> getSessionStore() {
        return sessionStore;
    }

    SoftView getImeView() {
        // Null whenever the IME service is not yet set, so callers go through hasImeView first.
        if (InputCoreManager.imeService == null) {
            return null;
        }
        return InputCoreManager.imeService.softKeyboardView;
    }

    boolean hasImeView() {
        return getImeView() != null;
    }

    @Override
    public void onInputViewChange(Language currentSubtype, Language newSubtype) {
        if (!SubtypeTreeBuilder.isChinese(currentSubtype) && SubtypeTreeBuilder.isChinese(newSubtype)) {
            InputCoreManager.latinManager.onFinishInputView();
            getCandidateView().getCandidateManager().resetCandidates();
            clean();
            KeyMapSkin.clearInstance();
        } else if (SubtypeTreeBuilder.isChinese(currentSubtype) && !SubtypeTreeBuilder.isChinese(newSubtype)) {
            getCandidateView().resetInputState();
            clean();
            KeyMapSkin.clearInstance();
        }
    }

    public void notifyBeforeSwitch(Language newSubtype) {
        // Requires InputCoreManager.imeService to be set, since it is used without a null check.
        InputCoreManager.imeService.onBeforeLanguageSwitch(newSubtype);
    }

    public void switchInputType(InputType newInputType) {
        // The input type's language must be non-null, because equals is called on it.
        Language newLanguage = newInputType.getLanguage();

        if (!newLanguage.equals(getCurrentSubtype())) {
            // A different language triggers a full switch with layout switching on before the
            // input type itself is applied.
            switchSubtype(getCurrentSubtype(), newLanguage, true);
        }

        log("switchInputType");
        recordStage(1);
    }

    public void onLayoutChanged(InputType inputType) {
        recordEvent(getInputTypeMsgId(), "switchInputType");
    }

    public void switchLayoutType(InputLayout layout) {
        InputType inputType = layout.getInputType();
        Language language = inputType.getLanguage();

        if (!language.equals(getCurrentSubtype())) {
            switchSubtype(getCurrentSubtype(), language, false);
        }

        log("switchLayout");
        recordStage(2);
    }

    public void onLayoutChange(InputLayout layout) {
        recordEvent(getLayoutMsgId(), "switchLayout");
    }

    public void onKeyboardSwitching(int targetKeyboardId) {
        log("switchKeyboard");
        recordStage(3);
    }

    public void onKeyboardSwitched(int sourceKeyboardId) {
        recordEvent(getKeyboardMsgId(), "switchKeyboard");
    }

    public void reloadSoftMap() {
        log("loadSoftMap");
        recordStage(4);
        // Predictors are reset before the panel's gesture handler is re-enabled.
        getCandidateView().resetPredictors(false);
        // The gesture handler may be absent; it is re-enabled only when present.
        // After cleanKeyMaps there is no panel until applySoftMap builds it.
        if (InputCoreManager.imeService.softKeyboardView.currentPanel != null
                && InputCoreManager.imeService.softKeyboardView.currentPanel.gestureHandler != null) {
            InputCoreManager.imeService.softKeyboardView.currentPanel.gestureHandler.setEnabled(true);
        }
    }

    public void loadSoftMapState(boolean loaded) {
        // The loaded flag ends up as whatever reloadKeyboard passed as restoreTools.
        recordEvent(getSoftMapMsgId(), "loadSoftMap");
        setSoftMapLoaded(loaded);
    }

    private void setSoftMapLoaded(boolean softMapLoaded) {
        this.softMapLoaded = softMapLoaded;
    }

    @Override
    public final boolean isSoftMapLoaded() {
        return softMapLoaded;
    }

    @Override
    public final void reloadKeyboard(boolean isSaveLabel, boolean restoreTools) {
        // Order: reset and re-enable, rebuild the soft map in the subclass, then record the loaded
        // state.
        reloadSoftMap();
        applySoftMap(isSaveLabel, restoreTools);
        loadSoftMapState(restoreTools);
    }

    InputController getCandidateView() {
        if (InputCoreManager.imeService == null) {
            return null;
        }
        return InputCoreManager.imeService.imeController;
    }

    public void clean() {
        // With no view nothing is released and ExtraKeyMap is left as it is.
        if (!hasImeView()) {
            return;
        }
        getImeView().releaseAll();
        ExtraKeyMap.clear();
    }

    private long getLanguageMsgId() {
        return languageMsgId;
    }

    private long getInputTypeMsgId() {
        return inputTypeMsgId;
    }

    private long getLayoutMsgId() {
        return layoutMsgId;
    }

    private long getKeyboardMsgId() {
        return keyboardMsgId;
    }

    public long getSoftMapMsgId() {
        return softMapMsgId;
    }

    private void log(String name) {

    }

    private void recordEvent(long msgId, String logTag) {
    }

    private void recordStage(int index) {

    }
}
