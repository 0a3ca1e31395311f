package com.baidu;

import com.baidu.input.pub.CoreString;

/** Redraws the composing (preedit) views of the keyboard after its look changed. */
public interface ComposingState {
    /** Refreshes the composing view of one kind (true the inline one, false the floating one). */
    void refresh(boolean inline, CoreString text);
}
