package com.baidu;

/** What the camera popup needs of the keyboard: commit text, key action, text before the cursor, dismissal. */
public interface CameraKeymapCallback {
    void onCommitText(String text);

    void onDismiss();

    void onKeyAction();

    CharSequence getTextBeforeCursor();
}
