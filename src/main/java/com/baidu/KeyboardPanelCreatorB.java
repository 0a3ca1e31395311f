package com.baidu;

/**
 * Makes the keyboards drawn from a keymap file (types 11, 15, 16, 17, 26). Other types give null.
 */
public class KeyboardPanelCreatorB {
    public KeyboardPanel create(byte type) {
        switch (type) {
            case 11:
            case 15:
            case 16:
            case 17:
            case 26:
                return new KeyMapKeyboard(type);
            default:
                return null;
        }
    }
}
