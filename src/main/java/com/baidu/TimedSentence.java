package com.baidu;

/**
 * A sentence of a recording while it is recognised: its sn, its text and its times (offsets in
 * the recording and wall-clock timestamps, ms).
 */
public class TimedSentence {
    private String sn;
    private String content;
    private long startTime;
    private long endTime;
    private long startTimestamp;
    private long endTimestamp;

    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }

    public long getStartTimestamp() { return startTimestamp; }
    public void setStartTimestamp(long startTimestamp) { this.startTimestamp = startTimestamp; }

    public long getEndTimestamp() { return endTimestamp; }
    public void setEndTimestamp(long endTimestamp) { this.endTimestamp = endTimestamp; }
}
