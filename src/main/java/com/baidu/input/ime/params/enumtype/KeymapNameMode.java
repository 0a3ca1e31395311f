/*
 * Turns a stored byte into a keymap name mode: 1 gives SIMPLE_MODE, and 0 or any other value gives
 * NORMAL_MODE.
 */
package com.baidu.input.ime.params.enumtype;

public enum KeymapNameMode {
    NORMAL_MODE,
    SIMPLE_MODE;

    public static KeymapNameMode fromByte(byte byteValue) {
        KeymapNameMode mode;
        switch (byteValue) {
            case 1:
                mode = SIMPLE_MODE;
                break;
            case 0:
            default:
                mode = NORMAL_MODE;
                break;
        }
        return mode;
    }
}
