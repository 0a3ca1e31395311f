/*
 * Mutable holder pairing a Sentence with a start index and an end index, with plain getters and
 * setters and no checks between the two indices.
 */
package com.baidu;

public class RecordState {

    private int startIndex;
    private int endIndex;
    private Sentence sentence;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public Sentence getSentence() {
        return sentence;
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
    }
}
