/*
 * Builds the typed word in one StringBuilder, either a code point at a time or replaced whole by a
 * gesture word. A flag tells whether the current content came from a gesture. size counts code
 * points, not chars, so a surrogate pair counts as one.
 */
package com.baidu.facemoji.input;

/** The word being typed: its code points, and whether it came from a gesture. */
public class WordComposer {
    private final StringBuilder mTypedWord = new StringBuilder();
    private boolean mIsBatchMode;

    public void add(int codePoint) {
        mTypedWord.appendCodePoint(codePoint);
        // Typing a code point clears batch mode, even right after a gesture word.
        mIsBatchMode = false;
    }

    public void deleteLast() {
        int length = mTypedWord.length();
        if (length > 0) {
            // Removes the whole last code point, so a two-char surrogate pair goes in one step; on
            // an empty word nothing happens, and batch mode is left as it was.
            mTypedWord.setLength(length - Character.charCount(mTypedWord.codePointBefore(length)));
        }
    }

    /** The word a gesture produced replaces what was typed. */
    public void setBatchInputWord(String word) {
        mTypedWord.setLength(0);
        mTypedWord.append(word);
        mIsBatchMode = true;
    }

    public void reset() {
        mTypedWord.setLength(0);
        mIsBatchMode = false;
    }

    public String getTypedWord() {
        return mTypedWord.toString();
    }

    public int size() {
        return mTypedWord.codePointCount(0, mTypedWord.length());
    }

    public boolean isComposingWord() {
        return mTypedWord.length() > 0;
    }

    public boolean isBatchMode() {
        return mIsBatchMode;
    }

    /**
     * Tests the first code point whole, so a supplementary letter is judged correctly; an empty
     * word gives false.
     */
    public boolean isFirstCharCapitalized() {
        return mTypedWord.length() > 0 && Character.isUpperCase(mTypedWord.codePointAt(0));
    }

    @Override
    public String toString() {
        return mTypedWord.toString();
    }
}
