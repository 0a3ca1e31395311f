/*
 * Turns hardware key events into codes emitted through inputState, while tracking a shift level in
 * modeState and an alt level in lastKeyType. onKeyOther() first handles the optional paging keys
 * and raises a level to 3 while its key is physically held. It then looks the key up in
 * keyMapTable. An unmapped key either steps a modifier level, maps a special key to a fixed code,
 * or takes the event's Unicode character, adjusting case and mode. Level 1 is one-shot and is
 * cleared after the next key, and the method returns true only when a code is emitted.
 */
package com.baidu;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.input_heisha.ImeService;

public final class ModifierKeyProcessor extends IconProcessor {
    public ModifierKeyProcessor(ImeService service) {
        super(service);
    }

    /**
     * Also clears shift on the input connection, so the editor's meta state matches modeState 0.
     */
    private final void clearShiftState() {
        modeState = 0;
        if (InputCoreManager.imeService.getCurrentInputConnection() != null) {
            InputCoreManager.imeService.getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_MASK);
        }
    }

    /**
     * Counterpart for alt: resets lastKeyType and the connection's alt meta state.
     */
    private final void clearAltState() {
        lastKeyType = 0;
        if (InputCoreManager.imeService.getCurrentInputConnection() != null) {
            InputCoreManager.imeService.getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_ALT_MASK);
        }
    }

    @Override
    protected final boolean onKeyOther(int keyCode, KeyEvent event) {
        boolean pagingEnabled = InputCoreManager.imeService.imeController.getInputConfig().isKeyPagingEnabled();
        // Default symbol type, replaced below only for typeGroup 32.
        int symbolType = 3;
        boolean shift = false;
        boolean alt = false;
        if (pagingEnabled) {
            // When paging is on, PERIOD or EQUALS sets pendingCommit. COMMA or MINUS act only
            // after that. Both return false, so the event is not consumed.
            switch (keyCode) {
                case KeyEvent.KEYCODE_COMMA:
                case KeyEvent.KEYCODE_MINUS:
                    if (pendingCommit) {
                        if (!(InputCoreManager.imeService == null || InputCoreManager.imeService.candidateView == null)) {
                            InputCoreManager.imeService.candidateView.setPendingAction((byte) 2);
                        }
                        return false;
                    }
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                case KeyEvent.KEYCODE_EQUALS:
                    pendingCommit = true;
                    if (!(InputCoreManager.imeService == null || InputCoreManager.imeService.candidateView == null)) {
                        InputCoreManager.imeService.candidateView.setPendingAction((byte) 3);
                    }
                    return false;
            }
        }
        // ALT_LEFT, ALT_RIGHT and SYM must not read their own press as alt held. For
        // any other key, held alt or sym sets state 3.
        if (!(keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT || keyCode == KeyEvent.KEYCODE_SYM)) {
            if (event.isAltPressed() || event.isSymPressed()) {
                lastKeyType = 3;
            }
            if (lastKeyType > 0) {
                alt = true;
            } else {
                alt = false;
            }
        }
        // Pressing shift after it was held (level 3) just clears shift and ends here.
        if (!(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)) {
            if (event.isShiftPressed()) {
                modeState = 3;
            }
            if (modeState > 0) {
                shift = true;
            } else {
                shift = false;
            }
        } else if (modeState == 3) {
            clearShiftState();
            return false;
        }
        // Caps lock still updates the modifier levels above but is never handled.
        if (keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
            return false;
        }
        int keyValue = 0;
        if (keyMapTable.isEnabled()) {
            keyValue = keyMapTable.getKeyValue(keyCode, modeState, lastKeyType);
        }
        // With no mapping, the input state is reset before the key is handled on its own.
        if (keyValue == 0) {
            inputState.reset();
        }
        int mappedChar;
        boolean handled;
        if (keyValue != 0) {
            // A mapped key uses up one-shot levels.
            if (lastKeyType == 1) {
                clearAltState();
            }
            if (modeState == 1) {
                clearShiftState();
            }
            // For keyboard type 34 the mapped value is looked up again as a base character; when
            // flag 4 is off and that gives 39, 39 is emitted instead. The lookup result becomes
            // inputState.mappedValue when a code is emitted.
            if (keyboardController.type == 34) {
                mappedChar = keyMapTable.mapKeyCode(keyValue);
                if (!InputCoreManager.flagBoolArray[4] && mappedChar == 39) {
                    keyValue = 39;
                }
            } else if (event.getUnicodeChar(0) == keyValue) {
                // same as the plain character; handle it below as an unmapped key
                keyValue = 0;
                mappedChar = 0;
            } else {
                mappedChar = 0;
            }
            handled = true;
        } else {
            handled = false;
            mappedChar = 0;
        }
        int upperCase;
        if (keyValue == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ALT_LEFT:
                case KeyEvent.KEYCODE_ALT_RIGHT:
                case KeyEvent.KEYCODE_SYM:
                    // Each unmapped alt press steps 0 to 1 to 2, and from 2 or 3 back to 0.
                    if (lastKeyType < 2) {
                        lastKeyType++;
                    } else {
                        clearAltState();
                    }
                    return false;
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    // In pass-through mode shift is not stepped; it is cleared and handed to
                    // imeContext.
                    if (InputCoreManager.passThroughMode) {
                        clearShiftState();
                        imeContext.onShiftKey(keyCode);
                    } else {
                        int status = modeState != 3 ? 1 : 0;
                        // Otherwise each press steps 0 to 1 to 2 and back to 0; level 1 is
                        // one-shot, and level 2 holds until the next shift press.
                        if (modeState < 2) {
                            modeState++;
                        } else {
                            clearShiftState();
                        }
                        // In typeGroup 16 the mode toggles, and with flag 4 set and status nonzero
                        // the keyboard is also refreshed. In typeGroup 32 with flag 4 set and
                        // status nonzero, shift is cleared, 983066 is emitted and the core config
                        // is updated with flag 5 inverted.
                        switch (keyboardController.typeGroup) {
                            case 16:
                                if (!InputCoreManager.flagBoolArray[4]) {
                                    toggleMode();
                                    break;
                                } else if (status != 0) {
                                    toggleMode();
                                    imeContext.refreshKeyboard((KeyboardSpec) null, (byte) 2, false);
                                    imeContext.update();
                                    break;
                                }
                                break;
                            case 32:
                                if (InputCoreManager.flagBoolArray[4] && status != 0) {
                                    clearShiftState();
                                    inputState.emitCode(983066);
                                    InputCoreManager.updateCoreConfig(!InputCoreManager.flagBoolArray[5], keyboardController.isChineseMode());
                                    imeContext.update();
                                }
                                break;
                        }
                    }
                    return false;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    keyValue = 983079;
                    upperCase = 0;
                    handled = true;
                    break;
                // DEL keeps keyValue 0 but is handled, so code 0 is emitted for it below.
                case KeyEvent.KEYCODE_DEL:
                    upperCase = 0;
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_PAGE_UP:
                    keyValue = 983164;
                    upperCase = 0;
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    keyValue = 983165;
                    upperCase = 0;
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    keyValue = 983077;
                    upperCase = 0;
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MOVE_HOME:
                    keyValue = 983082;
                    upperCase = 0;
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MOVE_END:
                    keyValue = 983083;
                    upperCase = 0;
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_INSERT:
                    keyValue = 983163;
                    upperCase = 0;
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                    keyValue = 46;
                    upperCase = 0;
                    handled = true;
                    break;
                default:
                    {
                        int unicodeChar;
                        // getUnicodeChar takes a meta state. Shift wins over alt.
                        if (shift) {
                            unicodeChar = event.getUnicodeChar(KeyEvent.META_SHIFT_ON);
                        } else if (alt) {
                            unicodeChar = event.getUnicodeChar(KeyEvent.META_ALT_ON);
                        } else {
                            unicodeChar = event.getUnicodeChar();
                        }
                        if (unicodeChar != 0) {
                            // Space maps to 983078 and 61185 maps to 983081.
                            if (unicodeChar != 32) {
                                if (unicodeChar != 61185) {
                                    // Uppercase A..Z is lowered and flagged: 'Q' (81) becomes 113,
                                    // flag 14 is set, and upperCase 1 ends up in
                                    // inputState.composingFlag.
                                    if (unicodeChar >= 65 && unicodeChar <= 90) {
                                        unicodeChar += 32;
                                        InputCoreManager.flagBoolArray[14] = true;
                                        upperCase = 1;
                                    } else {
                                        InputCoreManager.flagBoolArray[14] = false;
                                        // A non-letter typed under one-shot shift, with nothing
                                        // being composed, drops shift and toggles the mode back.
                                        if ((unicodeChar < 97 || unicodeChar > 122) && modeState == 1 && imeContext.getComposingBuffer().getComposingLength() == 0) {
                                            clearShiftState();
                                            toggleMode();
                                        }
                                        upperCase = 0;
                                    }
                                    if (keyboardController.typeGroup == 16) {
                                        // With langFlag 0 the one-shot level is dropped, and the
                                        // mode toggles whenever modeState differs from the default
                                        // shift state. Otherwise, for held shift, the mode toggles
                                        // if the composer is empty; with default state 1, shift is
                                        // first set to the locked level 2 and then toggled.
                                        if (keyboardController.langFlag == 0) {
                                            if (modeState == 1) {
                                                clearShiftState();
                                            }
                                            if (modeState != InputCoreManager.defaultShiftState) {
                                                toggleMode();
                                            }
                                        } else if (modeState == 3) {
                                            if (imeContext.getComposer().isEmpty()) {
                                                toggleMode();
                                            } else if (InputCoreManager.defaultShiftState == 1) {
                                                modeState = 2;
                                                toggleMode();
                                            }
                                        }
                                    } else if (keyboardController.typeGroup == 32) {
                                        // A hard-symbol lookup replaces the character only when
                                        // its result is exactly one character long.
                                        String str = ResourceStrings.lookupHardSymbol(String.valueOf((char) unicodeChar));
                                        if (!TextUtils.isEmpty(str) && str.length() == 1) {
                                            unicodeChar = str.charAt(0);
                                        }
                                    }
                                    keyValue = unicodeChar;
                                } else {
                                    upperCase = 0;
                                    keyValue = 983081;
                                }
                            } else {
                                upperCase = 0;
                                keyValue = 983078;
                            }
                            handled = true;
                            break;
                        }
                        // A zero character leaves handled as it was, so a key with no map entry
                        // returns false.
                        upperCase = 0;
                        break;
                    }
            }
            // Unmapped keys use up one-shot levels too.
            if (lastKeyType == 1) {
                clearAltState();
            }
            if (modeState == 1) {
                clearShiftState();
            }
        } else {
            upperCase = 0;
        }
        if (handled) {
            int result = 983056;
            // Codes 983064 and 983065 are rewritten per group. In group 32 the keyboard switches
            // to a symbol type (4 for type 33, 3 for 34, 0 otherwise) and 983147 is emitted; group
            // 16 emits 983065; other groups emit 0. Codes 983055 and 983056 become 983055 in group
            // 16 and 983056 elsewhere, so 983055 in group 32 emits 983056.
            if (keyValue != 983065 && keyValue != 983064) {
                if (keyValue != 983055 && keyValue != 983056) {
                    result = keyValue;
                } else if (keyboardController.typeGroup == 16) {
                    result = 983055;
                }
            } else if (keyboardController.typeGroup == 32) {
                InputCoreManager.coreSettings.isTypeEnabled((byte) 6);
                InputCoreManager.coreSettings.isTypeEnabled((byte) 7);
                switch (keyboardController.type) {
                    case 33:
                        symbolType = 4;
                        break;
                    case 34:
                        break;
                    case 35:
                        symbolType = 0;
                        break;
                    case 38:
                        symbolType = 0;
                        break;
                    case 39:
                        symbolType = 0;
                        break;
                    default:
                        symbolType = 0;
                        break;
                }
                keyboardController.changeType(InputState.toByteIndex(symbolType));
                result = 983147;
            } else if (keyboardController.typeGroup == 16) {
                result = 983065;
            } else {
                result = 0;
            }
            inputState.emitCode(result);
            inputState.composingFlag = (byte) upperCase;
            inputState.mappedValue = mappedChar;
            // In romMode 1, a digit code 48..57 on a group 32 keyboard restarts
            // inputState.sequence at 0.
            if (InputCoreManager.romMode == 1 && result >= 48 && result <= 57 && keyboardController.typeGroup == 32) {
                inputState.sequence = 0;
            }
            // With the setting on and keyboard type 33, the text for the emitted code is built and
            // kept in inputState.extra.
            if (ImeSettings.enabled && keyboardController.type == 33) {
                inputState.extra = keyboardData.buildKeyText(false, null, inputState.code);
            }
            inputState.isTextKey = false;
        }
        return handled;
    }

    @Override
    protected final boolean onUnhandledKey(KeyEvent event) {
        // Creates currentKey only while it is null and records its alt character (meta state 2 is
        // META_ALT_ON); the event is never consumed.
        if (currentKey == null) {
            currentKey = new CandidateItem();
            currentKey.unicodeAlt = event.getUnicodeChar(2);
        }
        return false;
    }
}
