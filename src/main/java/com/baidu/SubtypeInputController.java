/*
 * Controller for non-Chinese languages, built on SubtypeManager, KeyboardExt and latinManager
 * instead of the core's type codes. Applying a language looks up a Subtype by locale, enables it,
 * sets the geometry when the size changed or was never set, and switches to it. A layout is
 * activated by name only when it differs from the subtype's current one. A private store caches
 * the KeyboardExt of each keyboard id. A cached entry that no longer matches the global
 * mKeyboardExt is evicted from all three stores before that keyboard is used.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.facemoji.keyboard.modified.KeyboardConfig;
import com.baidu.facemoji.subtype.Subtype;
import com.baidu.facemoji.subtype.SubtypeManager;

import java.util.List;

class SubtypeInputController extends BaseInputController {
    /**
     * Has 11 slots, matching the panel and skin stores given to the base.
     */
    private final IndexedStore<KeyboardExt> extKeyboards = new ObjectArrayStore<KeyboardExt>(new KeyboardExt[11]);

    SubtypeInputController() {
        super(new ObjectArrayStore<>(new KeyboardPanel[11]), new ObjectArrayStore<>(new KeyMapSkin[11]));
    }

    @Override
    protected void applySubtype(Language subtype, boolean isSystemLangAllowSwitchCandidateMode) {
        // Resetting type 50 lets getActiveController pick by theme again instead of forcing the
        // default controller.
        if (InputCoreManager.imeService.imeState != null && InputCoreManager.imeService.imeState.type == 50) {
            InputCoreManager.imeService.imeState.type = 0;
        }
        getCandidateView().resetPredictors(false);
        if (KeyMapSkin.sInstance == null) {
            ExtraKeyMap.load((byte) 0);
        }
        InputCoreManager.imeService.resetSysState();
        // May be null when no subtype matches the locale; it is passed to enableSubtype as it is,
        // and nothing after resetSysState runs unless that call returns true.
        Subtype findSubtype = findSubtype(subtype.getLocale());
        if (SubtypeManager.enableSubtype(findSubtype)) {
            // Reconfigures after a size change; with no size yet (width or height 0) it first
            // takes the cached screen values; otherwise the existing configuration is kept.
            if (keyboardSizeChanged) {
                applyKeyboardConfig();
            } else if (mKeyboardWidth == 0 || mKeyboardHeight == 0) {
                mKeyboardWidth = InputCoreManager.cachedShortS;
                mKeyboardHeight = InputCoreManager.cachedShortR;
                applyKeyboardConfig();
            }
            switchToSubtypeLayout(findSubtype);
            if (InputCoreManager.imeService.isSearchServiceOn()) {
                InputCommands.restartInputView(true);
            }
        }
    }

    private void switchToSubtypeLayout(Subtype subtype) {
        clean();
        SubtypeManager.switch2Subtype(subtype);
    }

    @Override
    protected void applyInputType(InputType inputType) {
    }

    @Override
    public void onSubtypeSwitched(Language subtype) {
        // Runs after applySubtype, then activates the repository's layout only when one exists and
        // its name differs from the subtype's current layout.
        super.onSubtypeSwitched(subtype);
        Subtype findSubtype = findSubtype(subtype.getLocale());
        String keyboardLayoutName = SubtypeManager.getKeyboardLayoutName(findSubtype);
        InputLayout findLayout = findLayout(subtype);
        if (findLayout != null && !keyboardLayoutName.equals(findLayout.getName())) {
            activateSubtypeLayout(findLayout, findSubtype);
        }
    }

    private InputLayout findLayout(Language subtype) {
        // The repository depends on the current orientation, so the same language can resolve to
        // different layouts.
        LayoutRepository layoutRepository = ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait);
        return layoutRepository.getLayout(layoutRepository.findInputType(subtype));
    }

    private Subtype findSubtype(String code) {
        // Linear search returning the first subtype whose locale value matches, or null on an
        // empty list or no match.
        List<Subtype> allSubtypes = SubtypeManager.getAllSubtypes();
        if (ArrayUtils.isEmpty(allSubtypes)) {
            return null;
        }
        for (Subtype subtype : allSubtypes) {
            if (TextUtils.equals(code, subtype.getLocaleValue())) {
                return subtype;
            }
        }
        return null;
    }

    @Override
    protected void applyLayout(InputLayout layout) {
        // Activates when there is no current language, when it is Chinese, or when its subtype's
        // layout name differs; the subtype used comes from the layout's own language.
        if (getCurrentSubtype() == null || DictionaryUtils.isChinese(getCurrentSubtype()) || !SubtypeManager.getKeyboardLayoutName(findSubtype(getCurrentSubtype().getLocale())).equals(layout.getName())) {
            activateSubtypeLayout(layout, findSubtype(layout.getInputType().getLanguage().getLocale()));
        }
    }

    private void activateSubtypeLayout(InputLayout layout, Subtype subtype) {
        clean();
        SubtypeManager.activeSubtypeLayout(subtype, layout.getName());
    }

    private void applyKeyboardConfig() {
        // Marks the controller initialized and consumes the size-changed flag before the geometry
        // is applied.
        initialized = true;
        keyboardSizeChanged = false;
        if (hasImeView()) {
            getImeView().requestLayout();
        }
        // Exactly one path runs: a new default config with a navigation-bar gap, the existing
        // config with a gap of 0, or the geometry alone.
        if (ImeLayoutHelper.shouldOffsetNavBar()) {
            KeyboardConfig createDefaultConfig = KeyboardConfig.createDefaultConfig(InputCoreManager.getApplication(), mKeyboardWidth, mKeyboardHeight);
            createDefaultConfig.setBottomGap(ImeLayoutHelper.getDefaultBarHeight());
            InputCoreManager.latinManager.setKeyboardConfig(createDefaultConfig, mKeyboardWidth, mKeyboardHeight);
        } else if (InputCoreManager.latinManager.getKeyboardConfig() != null) {
            KeyboardConfig keyboardConfig = InputCoreManager.latinManager.getKeyboardConfig();
            keyboardConfig.setBottomGap(0);
            InputCoreManager.latinManager.setKeyboardConfig(keyboardConfig, mKeyboardWidth, mKeyboardHeight);
        } else {
            InputCoreManager.latinManager.setKeyboardGeometry(mKeyboardWidth, mKeyboardHeight);
        }
        InputCoreManager.latinManager.onStartInputView(InputCoreManager.imeService.getCurrentInputEditorInfo(), false);
    }

    @Override
    public void onKeyboardSwitching(int keyboardId) {
        super.onKeyboardSwitching(keyboardId);
        // Runs before applyKeyboard, so a stale cached keyboard is evicted before the switch.
        clearExtKeyboard(keyboardId);
    }

    private void clearExtKeyboard(int keyboardId) {
        KeyboardExt keyboardExt = extKeyboards.get(keyboardId);
        // Evicts only when both the cached and the global keyboard exist and differ. The session
        // slot is offset by mapKeyCode, so id 2 clears panel slot 2 and skin slot 3.
        if (keyboardExt != null && InputCoreManager.mKeyboardExt != null && !keyboardExt.equals(InputCoreManager.mKeyboardExt)) {
            extKeyboards.set(keyboardId, null);
            getEngineStore().set(keyboardId, null);
            getSessionStore().set(mapKeyCode((byte) keyboardId), null);
        }
    }


    @Override
    protected void applyKeyboard(int keyboardId, boolean needLoadSoftMap) {
        getImeView().switchToPanel(keyboardId);
        currentKeyboard = keyboardId;
        storeExtKeyboard(keyboardId);
    }

    private void storeExtKeyboard(int keyboardId) {
        // Reference comparison: the global keyboard is cached after the switch whenever it is a
        // different object from the cached one.
        if (InputCoreManager.mKeyboardExt != null && InputCoreManager.mKeyboardExt != extKeyboards.get(keyboardId)) {
            extKeyboards.set(keyboardId, InputCoreManager.mKeyboardExt);
        }
    }

    @Override
    protected void applySoftMap(boolean needLoadSoftMap, boolean isPortrait) {
        // A pending size change rebuilds the config instead of switching keyboard; otherwise it
        // switches to the global keyboard's id, or 0 when there is none.
        if (keyboardSizeChanged) {
            clean();
            applyKeyboardConfig();
        } else {
            applyKeyboardSafely(getExtKeyboardId(), isPortrait);
        }
        // The statistic is recorded only when a soft-map load was requested and a current language
        // exists.
        if (needLoadSoftMap && getCurrentSubtype() != null) {
            StatManager.getInstance().record(50143, getCurrentSubtype().getLocale());
        }
    }

    private int getExtKeyboardId() {
        return (InputCoreManager.mKeyboardExt != null ? InputCoreManager.mKeyboardExt.mId : 0);
    }

    @Override
    public void refreshCandidates() {
        InputController inputController = getCandidateView();
        if (inputController == null) {
            return;
        }
        inputController.refreshForMode();
    }

    @Override
    public void clean() {
        // The cache is cleared even when the base step returns early for lack of a view.
        super.clean();
        clearExtKeyboards();
    }

    private void clearExtKeyboards() {
        for (int i = 0; i < extKeyboards.capacity(); i++) {
            if (extKeyboards.get(i) != null) {
                extKeyboards.set(i, null);
            }
        }
    }

    @Override
    public byte mapKeyCode(byte keyCode) {
        // Offsets every id by one, so keyboard 0 uses skin slot 1.
        return (byte) (keyCode + 1);
    }

}
