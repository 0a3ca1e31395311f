package com.baidu.input.ime.editor.popupdelegate.logomenu;

public enum MenuFunction {
    ;
}
