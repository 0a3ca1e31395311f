/*
 * Emits an input code for currentKey, whose action comes from KeyboardPanel in slot 7 on type-34
 * keyboards and slot 2 otherwise. Bits 16–23 of the action hold its type and the low 16 bits hold
 * its value. On numeric (group 48) or touch-state-2 paths, the key's slot-0 digit can replace the
 * action. A text key whose flags allow it emits its own keyCode; otherwise the mapped action is
 * emitted after function values are translated to fixed codes. Every path returns true and copies
 * currentKeyFlags into inputState.flags.
 */
package com.baidu;

import android.view.KeyEvent;

import com.baidu.input_heisha.ImeService;

public final class NumberKeyProcessor extends IconProcessor {
    public NumberKeyProcessor(ImeService service) {
        super(service);
    }

    @Override
    protected final boolean onKeyOther(int keyCode, KeyEvent event) {
        int mapped;
        if (keyboardController.type == 34) {
            mapped = KeyboardPanel.getKeyAction(currentKey, (byte) 7);
        } else {
            mapped = KeyboardPanel.getKeyAction(currentKey, (byte) 2);
        }
        // For example, action 0xF0001 gives keyType 0xF0000 and keyValue 1.
        int keyType = 0xff0000 & mapped;
        int keyValue = mapped & 0xffff;
        int composing = 0;
        boolean handled;
        if (keyType > 0) {
            // On group 48, a typed key emits its slot-0 digit '1'–'9', or '0' unless
            // passThroughMode is on. keyValue is overwritten here, so the function switch below
            // sees the slot-0 value.
            if (keyboardController.typeGroup == 48) {
                keyValue = KeyboardPanel.getKeyAction(currentKey, (byte) 0);
                if ((keyValue >= 49 && keyValue <= 57) || (keyValue == 48 && !InputCoreManager.passThroughMode)) {
                    mapped = keyValue;
                }
                handled = false;
            } else if (CandidateView.touchState == 2 && (keyValue = KeyboardPanel.getKeyAction(currentKey, (byte) 0)) >= 49 && keyValue <= 57) {
                // The condition above also overwrote keyValue with the slot-0 value; with
                // touchState 2, a digit '1'–'9' replaces the action.
                mapped = keyValue;
                handled = false;
            } else {
                handled = false;
            }
        } else if (keyValue != 0) {
            // A plain value is emitted as the key's keyCode only when flag 17 is positive and
            // keyCode is above 0; group 48 emits the slot-0 value instead.
            if (CandidateView.touchState != 2) {
                if (keyboardController.typeGroup == 48) {
                    mapped = KeyboardPanel.getKeyAction(currentKey, (byte) 0);
                    handled = false;
                } else {
                    handled = (currentKey.getFlags(true)[17] > '\0') & (currentKey.keyCode > 0);
                }
            } else {
                // With touchState 2, a slot-0 digit '1'–'9' is emitted; other values keep the raw
                // action.
                keyValue = KeyboardPanel.getKeyAction(currentKey, (byte) 0);
                if (keyValue >= 49 && keyValue <= 57) {
                    mapped = keyValue;
                }
                handled = false;
            }
        } else {
            handled = false;
        }
        if (ImeSettings.enabled && keyboardController.type == 33) {
            inputState.extra = keyboardData.buildKeyText(true, currentKey, 0);
        }
        if (handled) {
            // composing is never changed, so the flag is 1 when flag 1 or 2 is set and 0
            // otherwise.
            inputState.composingFlag = InputCoreManager.flagBoolArray[1] || InputCoreManager.flagBoolArray[2] ? (byte) 1 : (byte) composing;
            inputState.isTextKey = true;
            inputState.emitCode(currentKey.keyCode);
        } else {
            int i;
            // 0xF0000 marks a function key; the low bits select the function
            if (keyType == 983040) {
                switch (keyValue) {
                    case 1:
                        // Value 1 is changed only with flag 4 set; otherwise the raw action, for
                        // example 0xF0001, is emitted.
                        if (InputCoreManager.flagBoolArray[4]) {
                            switch (keyboardController.type) {
                                case 33:
                                    // With rawQuoteKey on, a type-33 key emits its own keyCode as
                                    // text and returns early.
                                    if (ImeSettings.enabled && InputCoreManager.rawQuoteKey) {
                                        inputState.isTextKey = true;
                                        inputState.emitCode(currentKey.keyCode);
                                        inputState.flags = currentKeyFlags;
                                        return true;
                                    }
                                    i = 39;
                                    break;
                                case 35:
                                    // Type 35 uses 42 ('*') when useStarKey is on and 122 ('z')
                                    // otherwise; type 33 and all other types use 39.
                                    if (InputCoreManager.useStarKey) {
                                        i = 42;
                                        break;
                                    }
                                    i = 122;
                                    break;
                                default:
                                    i = 39;
                                    break;
                            }
                            mapped = i;
                        }
                        break;
                    case 10:
                    case 11:
                    case 15:
                    case 16:
                        {
                            // Values 10, 11, 15 and 16 map by keyboard group. Group 32 emits
                            // 983066 and flips flag 5 when flag 4 is set, and 983056 otherwise.
                            // Groups other than 16 and 32 emit 983055.
                            int typeGroup = keyboardController.typeGroup;
                            if (typeGroup != 16) {
                                if (typeGroup != 32) {
                                    mapped = 983055;
                                    break;
                                }
                                if (InputCoreManager.flagBoolArray[4]) {
                                    mapped = 983066;
                                    InputCoreManager.updateCoreConfig(!InputCoreManager.flagBoolArray[5], keyboardController.isChineseMode());
                                    break;
                                }
                                mapped = 983056;
                                break;
                            }
                            // In group 16, langFlag 0 gives 983046 and type 17 gives 983050. Flag
                            // 2 gives 983051 or 983046 depending on flag 4, and otherwise the code
                            // is 983051.
                            if (keyboardController.langFlag == 0) {
                                mapped = 983046;
                                break;
                            }
                            if (keyboardController.type == 17) {
                                mapped = 983050;
                                break;
                            }
                            if (InputCoreManager.flagBoolArray[2]) {
                                if (InputCoreManager.flagBoolArray[4]) {
                                    mapped = 983051;
                                    break;
                                }
                                mapped = 983046;
                                break;
                            }
                            mapped = 983051;
                            break;
                        }
                    default:
                        break;
                }
            }
            // Any value not replaced above is emitted with its type bits intact.
            inputState.emitCode(mapped);
            inputState.isTextKey = false;
        }
        inputState.flags = currentKeyFlags;
        return true;
    }
}
