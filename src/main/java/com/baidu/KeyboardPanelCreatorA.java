package com.baidu;

/**
 * Makes the letter keyboards: the 26-key pinyin keyboards (types 12 and 13) and the other letter
 * layouts (6, 7, 24, 25). Other types give null.
 */
public class KeyboardPanelCreatorA {
    public KeyboardPanel create(byte type) {
        switch (type) {
            case 12:
            case 13:
                return new HighlightRenderer(type);
            case 6:
            case 7:
            case 24:
            case 25:
                return new LetterKeyboard(type);
            default:
                return null;
        }
    }
}
