package com.baidu;

/**
 * A voice UI that shows the recognised text itself (instead of the editor's composing region).
 */
public interface ComposingTarget {
    /** Shows text as the pending (composing) result; null clears it. */
    void showComposingText(CharSequence text);

    /** Keeps the shown text as final. */
    void finishComposingText();
}
