/*
 * A single-callback interface that AnimatedImage implementations register and remove.
 */
package com.baidu;

public interface CorpusChangeListener {
    void onCorpusChanged();
}
