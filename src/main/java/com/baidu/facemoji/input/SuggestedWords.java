package com.baidu.facemoji.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The suggestions for the word being typed on a Latin keyboard, best first. mWillAutoCorrect tells
 * that the second entry replaces the typed word when a separator is typed.
 */
public class SuggestedWords {

    /** One suggestion: its text and score. */
    public static class SuggestedWordInfo {
        public final String mWord;
        public final int mScore;

        public SuggestedWordInfo(String word, int score) {
            this.mWord = word;
            this.mScore = score;
        }

        public String getWord() {
            return mWord;
        }

        @Override
        public String toString() {
            return mWord;
        }
    }

    private static final SuggestedWords EMPTY =
            new SuggestedWords(Collections.<SuggestedWordInfo>emptyList(), false);

    public final boolean mWillAutoCorrect;
    private final List<SuggestedWordInfo> mSuggestedWordInfoList;

    public SuggestedWords(List<SuggestedWordInfo> suggestions, boolean willAutoCorrect) {
        this.mSuggestedWordInfoList = new ArrayList<SuggestedWordInfo>(suggestions);
        this.mWillAutoCorrect = willAutoCorrect;
    }

    public static SuggestedWords getEmptyInstance() {
        return EMPTY;
    }

    public int size() {
        return mSuggestedWordInfoList.size();
    }

    public boolean isEmpty() {
        return mSuggestedWordInfoList.isEmpty();
    }

    public SuggestedWordInfo getInfo(int index) {
        return mSuggestedWordInfoList.get(index);
    }
}
