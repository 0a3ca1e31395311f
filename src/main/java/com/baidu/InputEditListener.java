/*
 * Callbacks for edits to a text: commit, set, clear, replace and finish.
 */
package com.baidu;

public interface InputEditListener
{
    void onCommit(CharSequence text);
    
    void onSet(CharSequence text);
    
    void onClear();
    
    void onReplace(CharSequence oldText, CharSequence newText);
    
    void onFinish();
}
