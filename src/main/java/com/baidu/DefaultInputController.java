/*
 * Controller that InputControllers uses for Chinese languages. Input-type and layout changes write
 * a type code into imeState, recompute inputLang so the skin can reload, clear candidates for a
 * set of types, query the input core under its lock and schedule a reset runner. Keyboards are
 * switched through the view's switchState using a byte id. The logging hooks and reloadSoftMap are
 * overridden as empty, so the base's event records and gesture-handler re-enable never run here.
 */
package com.baidu;

import com.baidu.input.cocomodule.core.IInputCore;

class DefaultInputController extends BaseInputController {
    DefaultInputController() {
        // Holds 32 panel slots, and one skin slot per KeyMapSkin label.
        super(new ObjectArrayStore<>(new KeyboardPanel[32]), new ObjectArrayStore<>(new KeyMapSkin[KeyMapSkin.getLabelCount()]));
    }

    @Override
    protected void applySubtype(Language newSubtype, boolean isSystemLangAllowSwitchCandidateMode) {
        getCandidateView().resetPredictors(false);
        clean();
        if (KeyMapSkin.sInstance == null) {
            ExtraKeyMap.load((byte) 0);
        }
        if (isSystemLangAllowSwitchCandidateMode) {
            InputCoreManager.imeService.resetSysState();
            InputCoreManager.imeService.softKeyboardView.requestLayout();
        }
    }

    private void queryInputCore() {
        // The command is sent only when the module is ready and the core exists, and the core's
        // monitor is held while it runs.
        if (ImeModuleBinder.isModuleReady(IInputCore.class) && InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlQueryCmd(0, 10);
            }
        }
    }

    @Override
    protected void applyInputType(InputType inputType) {
        // Does nothing unless isEmpty returns true for the input type.
        if (inputType.isEmpty()) {
            prepareLayout(inputType);
            int type = inputType.getType();
            byte code = LocaleResolver.typeToCode(type);
            InputCoreManager.imeService.imeState.setType(code);
            // Passing 0 as applyTypeFrom matches none of the switch cases, so only the currentType
            // rule can change inputLang.
            updateSkinType(type, 0);
            resetCandidateState(type);
            queryInputCore();
            InputCoreManager.imeService.imeState.syncState(InputCoreManager.imeService.imeController.state, InputCoreManager.getApplication());
            InputCoreManager.imeService.imeFlags.pendingReset = true;
            InputCoreManager.imeService.startRunner(0);
        }
    }

    private void prepareLayout(InputType inputType) {
        // Skipped entirely in romMode 2.
        if (InputCoreManager.romMode == 2) {
            return;
        }
        boolean anySet = KeyboardSwitchState.isSet(1) || KeyboardSwitchState.isSet(2);
        // When neither slot 1 nor slot 2 is set, the saved style is applied first, and then the
        // first set slot is selected, with 1 preferred.
        if (!anySet) {
            KeyboardSwitchState.setStyle(ImeSettings.keyboardStyle);
            if (KeyboardSwitchState.isSet(1)) {
                KeyboardSwitchState.select(1);
            } else if (KeyboardSwitchState.isSet(2)) {
                KeyboardSwitchState.select(2);
            }
        }
        // The input type becomes primary unless it already fills the primary or secondary slot, so
        // switching between the two keeps both.
        if (!(inputType.equals(KeyboardSwitchState.getPrimary()) || inputType.equals(KeyboardSwitchState.getSecondary()))) {
            KeyboardSwitchState.putPrimary(inputType);
        }
        KeyboardSwitchState.commit();
    }

    @Override
    protected void applyLayout(InputLayout layout) {
        // Mirrors applyInputType without the isEmpty guard, and adds layout-specific code mapping
        // and skin flags.
        prepareLayout(layout.getInputType());
        int type = layout.getType();
        int type2 = layout.getInputType().getType();
        // For example, a core code of 37 with layout type 33751552 becomes 36, while any other
        // code passes through unchanged.
        byte code = mapInputType(LocaleResolver.typeToCode(type2), type);
        InputCoreManager.imeService.imeState.setType(code);
        updateSkinType(type2, type);
        resetCandidateState(type2);
        updateSkinFlags(type);
        queryInputCore();
        InputCoreManager.imeService.imeState.syncState(InputCoreManager.imeService.imeController.state, InputCoreManager.getApplication());
        InputCoreManager.imeService.imeFlags.pendingReset = true;
        InputCoreManager.imeService.startRunner(0);
    }

    @Override
    protected void applyKeyboard(int keyboardId, boolean needLoadSoftMap) {
        // The int id is narrowed to a byte for the view, while currentKeyboard keeps the int.
        getImeView().switchState((byte) keyboardId, needLoadSoftMap);
        this.currentKeyboard = keyboardId;
    }

    @Override
    protected void applySoftMap(boolean needLoadSoftMap, boolean isPortrait) {
        if (!hasImeView()) {
            return;
        }
        // The keyboard id comes from the view's keyboard state, and isPortrait is forwarded as the
        // keyboard's second flag.
        applyKeyboardSafely(getKeyboardType(getImeView()), isPortrait);
    }

    @Override
    public void onSubtypeChanged(Language currentSubtype, Language newSubtype) {
        // Runs after the registry update and before applySubtype; nothing happens while imeState
        // is null, and the input type reaches the candidate view only when the keyboard style is
        // 0.
        if (InputCoreManager.imeService.imeState != null) {
            if (ImeSettings.keyboardStyle == 0) {
                getCandidateView().updateInputType(ImeEnv.getInputType());
            }
            KeyboardSwitchState.setStyle(ImeSettings.keyboardStyle);
        }
    }

    private byte getKeyboardType(SoftView imeView) {
        return imeView.keyboardState.getKeyCode(false);
    }

    @Override
    public void refreshCandidates() {
        InputController inputController = getCandidateView();
        if (inputController == null) {
            return;
        }
        inputController.handleStateChange();
    }

    private void updateSkinType(int currentType, int applyTypeFrom) {
        // The previous inputLang is kept so checkNeedReloadSkin can compare the old value with the
        // new one.
        byte bType = InputCoreManager.imeService.imeState.inputLang;
        // Four applyTypeFrom values set inputLang to 1 and four others set it to 2; any other
        // value leaves it as it was.
        switch (applyTypeFrom) {
            case 33620224:
            case 33685760:
            case 33751296:
            case 33816832:
                InputCoreManager.imeService.imeState.inputLang = 1;
                break;
            case 33620480:
            case 33686016:
            case 33751552:
            case 33817088:
                InputCoreManager.imeService.imeState.inputLang = 2;
                break;
        }
        // Checked after the switch, so this currentType forces 1 even over a 2 set above.
        if (33882112 == currentType) {
            InputCoreManager.imeService.imeState.inputLang = 1;
        }
        InputCoreManager.imeService.checkNeedReloadSkin(bType, InputCoreManager.imeService.imeState.inputLang);
    }

    private void resetCandidateState(int currentType) {
        // Only these seven types clear the candidates and move the index back to 0.
        if (currentType == 33619968 || currentType == 33751040 || currentType == 33816576 || currentType == 33882112 || currentType == 33947648 || currentType == 34013184 || currentType == 34078720) {
            InputCoreManager.imeService.imeState.clearCandidates();
            InputCoreManager.imeService.imeState.candidateIndex = 0;
        }
    }

    private void updateSkinFlags(int switchLayoutFrom) {
        // The flag is refreshed only for these two layout types, but pending input is committed
        // every time.
        if (switchLayoutFrom == 33685760 || switchLayoutFrom == 33686016) {
            InputCoreManager.flagBoolArray[3] = InputCoreManager.imeService.imeState.langFlag == 1;
        }
        InputCoreManager.imeService.imeController.commitPending();
    }

    private byte mapInputType(byte code, int type) {
        byte result = code;
        // Only code 37 is remapped: type 33751296 keeps 37, type 33751552 gives 36, and any other
        // type leaves it unchanged.
        if (37 == code) {
            if (33751296 == type) {
                result = 37;
            } else if (33751552 == type) {
                result = 36;
            }
        }
        return result;
    }

    @Override
    public byte mapKeyCode(byte keyCode) {
        switch (keyCode) {
            case 0 /*0*/:
                return 39;
            case 15/*15*/:
                return 14;
            case 16/*16*/:
                return 15;
            case 17/*17*/:
                return 16;
            case 18/*18*/:
                return 29;
            case 19/*19*/:
                return 17;
            case 20/*20*/:
                return 18;
            case 23/*23*/:
                return 22;
            case 24/*24*/:
                return 23;
            case 25/*25*/:
                return 24;
            case 26/*26*/:
                return 25;
            case 27/*27*/:
                return 26;
            case 28/*28*/:
                return 27;
            case 29/*29*/:
                return 28;
            case 30/*30*/:
                return 30;
            case 31/*31*/:
                return 31;
            default:
                return keyCode;
        }
    }

    @Override
    public void onLayoutChanged(InputType inputType) {

    }

    @Override
    public void reloadSoftMap() {

    }

    @Override
    public void onLayoutChange(InputLayout layout) {

    }

}
