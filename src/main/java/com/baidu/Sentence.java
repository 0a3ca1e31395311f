package com.baidu;

/**
 * One recognised sentence of a meeting note: its text, who said it, and when (offsets in the
 * recording, wall-clock timestamps, server times stm/etm). Sentences sort by start time.
 */
public class Sentence implements Comparable<Sentence>, Cloneable {

    /** The sentence id (the recognition session's sn): stored as the row id, read as sentenceId. */
    private String id;
    private String content;
    private String memberId;
    private long startTime;
    private long endTime;
    private long startTimestamp;
    private long endTimestamp;
    private long stm;
    private long etm;
    private long duration;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getSentenceId() { return id; }
    public void setSentenceId(String sentenceId) { this.id = sentenceId; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }

    /** The speaker is the member the sentence belongs to. */
    public String getSpeakerId() { return memberId; }

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }

    public long getStartTimestamp() { return startTimestamp; }
    public void setStartTimestamp(long startTimestamp) { this.startTimestamp = startTimestamp; }

    public long getEndTimestamp() { return endTimestamp; }
    public void setEndTimestamp(long endTimestamp) { this.endTimestamp = endTimestamp; }

    public long getStm() { return stm; }
    public void setStm(long stm) { this.stm = stm; }

    public long getEtm() { return etm; }
    public void setEtm(long etm) { this.etm = etm; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    @Override
    public int compareTo(Sentence other) {
        int c = Long.compare(startTime, other.startTime);
        return c != 0 ? c : Long.compare(endTime, other.endTime);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
