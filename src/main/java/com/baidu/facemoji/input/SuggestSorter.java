package com.baidu.facemoji.input;

/**
 * Puts the suggestions in the order shown. The default one keeps the logic's order: the typed
 * word first, then the dictionary words by frequency.
 */
public interface SuggestSorter {
    void sort(SuggestedWords suggestedWords, WordComposer wordComposer);

    static SuggestSorter getDefault() {
        return new SuggestSorter() {
            @Override
            public void sort(SuggestedWords suggestedWords, WordComposer wordComposer) {
            }
        };
    }
}
