/*
 * Callback that is passed one Sentence when it is updated.
 */
package com.baidu;

public interface SentenceUpdateListener {
    void onUpdateSentence(Sentence sentence);
}
