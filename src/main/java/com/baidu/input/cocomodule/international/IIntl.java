package com.baidu.input.cocomodule.international;

/**
 * The international (Latin languages) module: it follows the selection of the editor so that
 * suggestions and auto-capitals know where the cursor is.
 */
public interface IIntl {
    void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd);
}
