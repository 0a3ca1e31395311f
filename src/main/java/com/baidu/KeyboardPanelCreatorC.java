package com.baidu;

/**
 * Makes the symbol and number keyboards: lower-case ones (types 3, 23) and upper-case ones
 * (1, 2, 4, 5, 10). Other types give null.
 */
public class KeyboardPanelCreatorC {
    public KeyboardPanel create(byte type) {
        switch (type) {
            case 3:
            case 23:
                return new LowercaseInputMode(type);
            case 1:
            case 2:
            case 4:
            case 5:
            case 10:
                return new UppercaseInputMode(type);
            default:
                return null;
        }
    }
}
