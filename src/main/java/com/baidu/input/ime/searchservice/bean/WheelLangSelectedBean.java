/*
 * A mutable holder for one source and target language choice: a code, a display name and a wheel
 * index for each side, plus the needSecond flag. Each field keeps its default (null, 0 or false)
 * until its setter is called.
 */
package com.baidu.input.ime.searchservice.bean;

/** The translation language pair picked on the wheel: codes, names and wheel positions. */
public class WheelLangSelectedBean {
    private String from;
    private String to;
    private String fromName;
    private String toName;
    /**
     * Indexes into a wheel's item list; nothing in this class checks them against the list size,
     * so whoever sets them keeps them in range.
     */
    private int fromPos;
    private int toPos;
    private boolean needSecond;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getFromPos() {
        return fromPos;
    }

    public void setFromPos(int fromPos) {
        this.fromPos = fromPos;
    }

    public int getToPos() {
        return toPos;
    }

    public void setToPos(int toPos) {
        this.toPos = toPos;
    }

    /** Whether a second translation (after detecting the source language) is wanted. */
    public boolean isNeedSecond() {
        return needSecond;
    }

    public void setNeedSecond(boolean needSecond) {
        this.needSecond = needSecond;
    }
}
