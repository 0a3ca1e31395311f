package com.baidu.input.ime.editor.popupdelegate.logomenu;

/** How a menu icon is coloured: unfiltered (NULL), in the plain colour, or highlighted. */
public enum MenuIconColorType {
    NULL,
    NORMAL,
    HIGHLIGHT
}
