/*
 * Mutable holder for one meeting note. Getters hand back the stored collections themselves, so
 * changes made through them change the note. Two values are derived rather than stored:
 * isVoicePrintMode also turns true when voicePrints has entries, and getMemberNum counts members.
 * getSpeakers returns the same members map as getMembers, typed as a plain Map. Unset fields stay
 * null, 0 or false.
 */
package com.baidu;

import java.util.List;
import java.util.Map;

/**
 * One meeting note: its id, title, state, members (the speakers, by member id), recordings and
 * voice prints, as stored by NoteStore and shown by the note screens.
 */
public class MeetingDetail {

    private String noteId;
    private String title;
    private int status;
    private int noteType;
    private int role;
    private int recordMode;
    private String joinUrl;
    private long createTime;
    private int expectedNum;
    private int titleIndex;
    private boolean autoSave;
    private boolean delete;
    private boolean voicePrintMode;
    private String cuid;
    /**
     * Member id to speaker, the same object that getSpeakers exposes; it may stay null, and
     * getMemberNum allows for that.
     */
    private ArrayMap<String, SpeakerInfo> members;
    private List<MeetingRecord> records;
    /**
     * Any entry here forces isVoicePrintMode to true, whatever the stored flag holds.
     */
    private ArrayMap<String, VoicePrint> voicePrints;
    private List<SpeakerSegment> speakerSegments;

    public String getNoteId() { return noteId; }
    public void setNoteId(String noteId) { this.noteId = noteId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public int getNoteType() { return noteType; }
    public void setNoteType(int noteType) { this.noteType = noteType; }

    /** 1 for the creator of the meeting, 0 for one who joined it. */
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }

    public int getRecordMode() { return recordMode; }
    public void setRecordMode(int recordMode) { this.recordMode = recordMode; }

    public String getJoinUrl() { return joinUrl; }
    public void setJoinUrl(String joinUrl) { this.joinUrl = joinUrl; }

    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }

    public int getExpectedNum() { return expectedNum; }
    public void setExpectedNum(int expectedNum) { this.expectedNum = expectedNum; }

    public int getTitleIndex() { return titleIndex; }
    public void setTitleIndex(int titleIndex) { this.titleIndex = titleIndex; }

    public boolean isAutoSave() { return autoSave; }
    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }

    public boolean isDelete() { return delete; }
    public void setDelete(boolean delete) { this.delete = delete; }

    /** Speakers are told apart by voice print; it is on once voice prints are known. */
    public boolean isVoicePrintMode() { return voicePrintMode || (voicePrints != null && !voicePrints.isEmpty()); }
    /**
     * Setting false does not turn the mode off while voicePrints has entries. For example, a flag
     * of false with one voice print still reads as true.
     */
    public void setVoicePrintMode(boolean voicePrintMode) { this.voicePrintMode = voicePrintMode; }

    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = cuid; }

    public ArrayMap<String, SpeakerInfo> getMembers() { return members; }
    /**
     * The map is kept as given, not copied, so later edits by the caller show up in both
     * getMembers and getSpeakers.
     */
    public void setMembers(ArrayMap<String, SpeakerInfo> members) { this.members = members; }

    /** The speakers of the meeting: its members by member id. */
    public Map<String, SpeakerInfo> getSpeakers() { return members; }

    /**
     * A null map counts as 0 members; a map with three entries gives 3.
     */
    public int getMemberNum() { return members == null ? 0 : members.size(); }

    public List<MeetingRecord> getRecords() { return records; }
    public void setRecords(List<MeetingRecord> records) { this.records = records; }

    public ArrayMap<String, VoicePrint> getVoicePrints() { return voicePrints; }
    /**
     * Passing null or an empty map leaves only the stored flag to decide isVoicePrintMode.
     */
    public void setVoicePrints(ArrayMap<String, VoicePrint> voicePrints) { this.voicePrints = voicePrints; }

    public List<SpeakerSegment> getSpeakerSegments() { return speakerSegments; }
    public void setSpeakerSegments(List<SpeakerSegment> speakerSegments) { this.speakerSegments = speakerSegments; }
}
