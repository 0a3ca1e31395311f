package com.baidu;

/**
 * Makes the remaining panels: the plain keyboard (8), the emoji panel (18), the keymap panel (21),
 * the Latin keyboards (30, 31), and a plain KeyboardPanel for any other type.
 */
public class KeyboardPanelCreatorD {
    public KeyboardPanel create(byte type) {
        switch (type) {
            case 8:
                return new PlainKeyboard(type);
            case 18:
                return new EmojiPanel(type);
            case 21:
                return new KeymapPanel();
            case 30:
            case 31:
                return new SwipeKeyboard(type);
            default:
                return new KeyboardPanel(type);
        }
    }
}
