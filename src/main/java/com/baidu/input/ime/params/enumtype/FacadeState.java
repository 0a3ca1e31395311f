package com.baidu.input.ime.params.enumtype;

/** Drawing state of a key or candidate facade. */
public enum FacadeState {
    NORMAL,
    PRESSED,
    DISABLED,
    FIRST_PRESSED_ON_PANEL
}
