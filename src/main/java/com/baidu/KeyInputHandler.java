/*
 * Turns hardware key down and up events into input-method actions. onKeyDown records the start of
 * a press and looks the key up in keyMapTable. A repeat more than 500 ms later becomes a
 * long-press action. onKeyUp resolves chord keys, finishes long presses and passes other keys to
 * the subclass hooks onKeyOther and onUnhandledKey. Ctrl or Menu on hardKeyboardType 2 arms a
 * chord, so that a following A, V, C or X posts an action on release. Both handlers share
 * pressStartTime, currentKey, longPressFired, symbolModeOn and the chord fields, and a nonzero
 * pressStartTime marks a down as a repeat.
 */
package com.baidu;

import android.view.KeyEvent;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

public abstract class KeyInputHandler {
    public KeyMapTable keyMapTable;
    protected InputBuffer keyboardData;
    protected InputController imeContext;
    protected CandidateInfo inputState;
    protected InputState keyboardController;
    private boolean symbolModeOn;
    protected CandidateItem currentKey;
    protected short currentKeyFlags;
    protected long lastKeyTime;
    protected boolean chordPending = false; // 是否已启用组合模式
    protected int chordType = 0; // 当前组合类型
    protected int chordCount = 0;          // 计数
    protected boolean pendingCommit = false;
    protected long pressStartTime;         // 按下开始时间
    protected boolean longPressFired;      // 长按是否已生效
    protected byte lastKeyType;
    protected byte modeState;
    /**
     * Takes the controller, the shared table buffer and the state objects from the service, and
     * starts with mode and key type at zero and an empty key map table.
     */
    public KeyInputHandler(ImeService imeService) {
        imeContext = imeService.imeController;
        keyboardData = ImeService.spTableManager;
        if (null != imeService) {
            keyboardController = imeService.imeState;
            inputState = imeContext.candidateInfo;
        }
        lastKeyType = 0;
        modeState = 0;
        keyMapTable = new KeyMapTable();
    }

    /**
     * Does nothing until AppContext.inputCore exists. It applies the controller state and clears
     * the core's key map, then reloads mappings: all of them when selector is true, otherwise by
     * keyboardController.type.
     */
    public final void refreshKeyboard(boolean selector) {
        if (null == AppContext.inputCore)
            return;
        keyboardController.applyState(imeContext);
        AppContext.inputCore.PlCleanKeyMap();
        if (selector) {
            this.keyMapTable.applyKeyMappings();
        } else {
            this.keyMapTable.handleAction(this.keyboardController.type);
        }
    }

    public void clearPending() {
        pendingCommit = false;
    }

    /**
     * With pressStartTime at zero, the next onKeyDown is treated as a first press.
     */
    public final void clearLongPress() {
        longPressFired = false;
        pressStartTime = 0;
    }

    public final byte getModeState() {
        return modeState;
    }

    // 按当前模式设置 Shift 状态
    public final void toggleMode() {
        // modeState 0 gives shift 0 and 2 gives shift 2; any other value, 1 included, gives shift
        // 1.
        if (modeState == 0) {
            this.keyboardController.setShiftState((byte) 0);
        } else if (modeState != 2) {
            this.keyboardController.setShiftState((byte) 1);
        } else {
            this.keyboardController.setShiftState((byte) 2);
        }
        // 提交状态
        this.keyboardController.applyState(this.imeContext);
    } // toggleMode

    /**
     * 通过 currentKey 的字符码取得动作码，存入输入状态
     *
     * @return 是否取得有效动作码
     */
    protected final boolean applyKeyState() {
        // A zero charCode means the entry has no fixed code, so the panel's action for variant 0
        // is tried. If that is also zero, the state is left untouched.
        int mapCode = this.currentKey.charCode;
        if (mapCode == 0) {
            mapCode = KeyboardPanel.getKeyAction(this.currentKey
                    , (byte) 0);
        }
        if (mapCode == 0)
            return false;
        this.inputState.repeatAction = false;
        this.inputState.actionCode = mapCode;
        return true;
    }

    //  按下键
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // F1 to F12 and plain Enter go to the application untouched.
        if (isPassThrough(keyCode, keyEvent)) {
            return false;
        }

        // 长按已生效
        if (this.longPressFired) {
            // Autorepeat downs after a long press are swallowed, because longPressFired stays set
            // until onKeyUp clears it.
            currentKey = null;
            currentKeyFlags = 0;
            pressStartTime = 0;
            return true;
        }

        // With keyMapTable.mode above zero, Escape maps to KEYCODE_UNKNOWN, which is 0, so the
        // next line leaves it to the system.
        keyCode = mapKeyCode(keyCode);
        if (keyCode == 0) return false;

        // 数字键直通
        if (AppContext.hardKeyboardType == 1
                && keyboardController.typeGroup == 1<<(16 - 12)
                && keyboardController.langFlag == 0
                && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digits pass through when hardKeyboardType is 1, typeGroup equals 1<<(16-12) = 16 and
            // langFlag is 0. onKeyUp repeats this test.
            return false;
        }

        // 识别组合键
        if (handleChord(keyCode)) {
            return true;
        }

        // 初始按键
        if (pressStartTime == 0) {
            longPressFired = false;
            pressStartTime = System.currentTimeMillis();
            this.currentKey = keyMapTable.findKeyEntry(keyCode);
            // currentKeyFlags keeps the table index of the match found by findKeyEntry.
            currentKeyFlags = keyMapTable.currentIndex;

            // 按键有效
            if (currentKey != null) {
                if (currentKey.charCode == 0) {
                    // A mapped entry without a char code is given the character the key types with
                    // Alt held.
                    currentKey.charCode = keyEvent.getUnicodeChar(KeyEvent.META_ALT_ON);
                }
                return true;
            }

            // 按键无映射
            switch (keyCode) {
                case KeyEvent.KEYCODE_CTRL_LEFT:
                case KeyEvent.KEYCODE_CTRL_RIGHT:
                    // Only hardKeyboardType 2 arms a chord. Returning false still lets the system
                    // see Ctrl.
                    if (AppContext.hardKeyboardType == 2) {
                        chordPending = true;
                        chordType = 0;
                        chordCount = 0;
                    }
                    return false;
                case KeyEvent.KEYCODE_MENU:
                    if (AppContext.hardKeyboardType == 2) {
                        chordPending = true;
                        chordType = 0;
                        chordCount = 0;
                    }
                    return false;
                case KeyEvent.KEYCODE_SYM:
                    onUnhandledKey(keyEvent);
                    return false;
                case KeyEvent.KEYCODE_DEL:
                    // With flagBoolArray[4] set, Del posts action 983076 and raises symbolModeOn,
                    // so the matching key-up is swallowed. Otherwise the result is whatever
                    // symbolModeOn already holds.
                    if (AppContext.flagBoolArray[4]) {
                        symbolModeOn = true;
                        inputState.actionCode = 983076;
                        imeContext.update();
                        return true;
                    } else {
                        return symbolModeOn;
                    }
                case KeyEvent.KEYCODE_ALT_LEFT:
                case KeyEvent.KEYCODE_ALT_RIGHT:
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    onUnhandledKey(keyEvent);
                    return false;
            }
            // The base onUnhandledKey returns true, so by default an unmapped key is reported as
            // not consumed.
            return !onUnhandledKey(keyEvent);

        } else if (this.currentKey == null) { // 持续按键(无映射)
            // A repeated unmapped Del behaves the same as its first press.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (AppContext.flagBoolArray[4]) {
                    symbolModeOn = true;
                    inputState.actionCode = 983076;
                    imeContext.update();
                } else return symbolModeOn;
                return true;
            }
            return false;
        }
        else { // 续按(按键有效)
            lastKeyTime = System.currentTimeMillis();
            // Worked example: with a press at 1000 ms, a repeat at 1501 is a long press, but one
            // at 1500 is not, because the test is strict.
            if (pressStartTime + 500 < lastKeyTime) {  // 长按
                applyKeyState();
                // Action 983061 and the Shift and Alt keys do not latch a long press. Their state
                // is reset instead, so the next repeat starts a new press.
                if (inputState.actionCode != 983061
                        && keyCode != KeyEvent.KEYCODE_SHIFT_LEFT
                        && keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT
                        && keyCode != KeyEvent.KEYCODE_ALT_LEFT
                        && keyCode != KeyEvent.KEYCODE_ALT_RIGHT
                ) {
                    longPressFired = true;
                } else {
                    currentKey = null;
                    pressStartTime = 0;
                    longPressFired = false;
                }
                keyboardController.updateModeKey();
                imeContext.update();
            }
        }
        return true;
    }

    /**
     * A sets type 4, V type 2, C type 1 and X type 3, each with count 2. Any other key leaves the
     * chord as it was.
     */
    private boolean handleChord(int keyCode) {
        if (!chordPending) {
            chordType = 0;
            chordCount = 0;
            return false;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_A:
                    chordType = 4;
                    chordCount = 2;
                    break;
                case KeyEvent.KEYCODE_V:
                    chordType = 2;
                    chordCount = 2;
                    break;
                case KeyEvent.KEYCODE_C:
                    chordType = 1;
                    chordCount = 2;
                    break;
                case KeyEvent.KEYCODE_X:
                    chordType = 3;
                    chordCount = 2;
                    break;
                default:
                    break;
            }
            return true;
        }
    } // handleChord

    //  判断组合模式的键处理
    private boolean handleChordUp(int keyCode) {
        // Trace: Ctrl down arms the chord, and C down sets type 1 and count 2. C up drops the
        // count to 1 and posts 45. Ctrl up disarms the chord, and chordToCode(0) posts nothing. A
        // further letter release at count 1 is swallowed.
        int action = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_V:
            case KeyEvent.KEYCODE_C:
            case KeyEvent.KEYCODE_X:
                if (chordCount == 1) return true;
                if (chordType == 0) return false;
                --chordCount;
                action = chordToCode(chordType);
                chordType = 0;
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_MENU:
                chordPending = false;
                --chordCount;
                action = chordToCode(chordType);
                chordType = 0;
                break;
            default:
                return false;
        }
        // chordToCode gives zero for no chord, so only a real selection posts an action and
        // refreshes.
        if (action > 0) {
            inputState.postAction(action);
            imeContext.update();
        }
        return true;
    }

    // 放开按键
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (isPassThrough(keyCode, keyEvent)) {
            return false;
        }

        // Clearing this makes the next down a first press, which is why an up must follow every
        // down.
        pressStartTime = 0;

        keyCode = mapKeyCode(keyCode);
        if (keyCode == 0)return false;

        // 识别组合键
        if (handleChordUp(keyCode)) {
            return true;
        }

        // Swallows the release of a Del that was handled in symbol mode.
        if (symbolModeOn) {
            symbolModeOn = false;
            return true;
        }

        if (longPressFired) {
            currentKey = null;
            longPressFired = false;
            return true;
        }

        // When the hook claims an unmapped key, the event is reported as not consumed.
        if (currentKey == null && onUnhandledKey(keyEvent)) {
            return false;
        }

        if (AppContext.hardKeyboardType == 1
                && keyboardController.typeGroup == 1<<(16 - 12)
                && keyboardController.langFlag == 0
                && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return false;
        }

        // When keyboardController.type is 34, letters other than U, I, O, P, J, K and L only show
        // a hint and are consumed.
        if (keyCode >= KeyEvent.KEYCODE_A
                && keyCode <= KeyEvent.KEYCODE_Z
                && keyCode != KeyEvent.KEYCODE_U
                && keyCode != KeyEvent.KEYCODE_I
                && keyCode != KeyEvent.KEYCODE_O
                && keyCode != KeyEvent.KEYCODE_P
                && keyCode != KeyEvent.KEYCODE_J
                && keyCode != KeyEvent.KEYCODE_K
                && keyCode != KeyEvent.KEYCODE_L
                && keyboardController.type == 34
                ) {
            ToastUtil.showHintRes(R.string.hardkey_bh_tip,false);
            return  true;
        }

        // The subclass hook decides the action. When it claims the key, the mode key and the IME
        // view are refreshed.
        if (onKeyOther(keyCode, keyEvent)) {
            currentKey = null;
            keyboardController.updateModeKey();
            imeContext.update();
            return true;
        }
        currentKey = null;
        return false;
    }

    /**
     * Enter passes through only when flagBoolArray[4] is off and no Alt, Ctrl or Shift is held.
     */
    private boolean isPassThrough(int keyCode, KeyEvent keyEvent) {
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            return true;
        }
        return (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                && !AppContext.flagBoolArray[4]
                && !keyEvent.isAltPressed()
                && !keyEvent.isCtrlPressed()
                && !keyEvent.isShiftPressed();
    }  // isPassThrough

    private final int mapKeyCode(int keyCode) {
        if (this.keyMapTable.mode > 0
                && KeyEvent.KEYCODE_ESCAPE ==keyCode) {
            return KeyEvent.KEYCODE_UNKNOWN;
        }
        return keyCode;
    } // mapKeyCode

    /**
     * Maps chord type 1 to 45, 2 to 46, 3 to 44 and 4 to 47. Any other type gives 0, meaning no
     * action.
     */
    private int chordToCode(int type) {
        switch (type) {
            case 1:
                return 45;
            case 2:
                return 46;
            case 3:
                return 44;
            case 4:
                return 47;
            default:
                return 0;
        }
    } //chordToCode

    /**
     * Default hook for mapped keys on release. It claims nothing, so the key is reported as not
     * consumed.
     */
    protected boolean onKeyOther(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Default returns true, which onKeyDown inverts to "not consumed" and onKeyUp treats as
     * handled elsewhere.
     */
    protected boolean onUnhandledKey(KeyEvent event) {
        return true;
    } // onUnhandledKey

    /** True on a 12-key (phone keypad) hardware keyboard, whose digit keys type letters. */
    protected boolean keypadLayout;

    public void setLayoutMode(boolean keypad) {
        this.keypadLayout = keypad;
    }
}
