package com.baidu;

/**
 * One recording of a note: its id, the note it belongs to, when it was made, where it starts in
 * the note's audio (stm, ms) and how long it is, and its end time and url when synced.
 */
public class MeetingRecord {
    private String id;
    private String noteId;
    private long createTime;
    private long startTimestamp;
    private long duration;
    private long stm;
    private long endTime;
    private String url;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getNoteId() { return noteId; }
    public void setNoteId(String noteId) { this.noteId = noteId; }

    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }

    public long getStartTimestamp() { return startTimestamp; }
    public void setStartTimestamp(long startTimestamp) { this.startTimestamp = startTimestamp; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public long getStm() { return stm; }
    public void setStm(long stm) { this.stm = stm; }

    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
