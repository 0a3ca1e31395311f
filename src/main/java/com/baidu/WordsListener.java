/*
 * Callbacks for when a words lookup starts and when its result arrives.
 */
package com.baidu;

public interface WordsListener {
    void onStart();
    void onWordsReady(AcsManager.AcsSearchResult result);
}
