package com.baidu.facemoji.input;

/** The editor connection the Latin logic writes through. */
public interface IInputConnection {
    void commitText(CharSequence text);

    void setComposingText(CharSequence text);

    void finishComposingText();

    void deleteTextBeforeCursor(int length);

    CharSequence getTextBeforeCursor(int length);

    int getCursorCapsMode(int capsFlags);

    void performEditorAction(int actionId);
}
