/*
 * A plain mutable holder of four strings, used as the element type of VoicePrintResult's list;
 * nothing checks them.
 */
package com.baidu;

/** A speaker's voice print as recognised for one sentence of a note. */
public class VoicePrint {
    private String noteId;
    private String sentenceId;
    /**
     * The matched print's id and name; like the other fields, both stay null until set.
     */
    private String vpId;
    private String vpName;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public String getVpId() {
        return vpId;
    }

    public void setVpId(String vpId) {
        this.vpId = vpId;
    }

    public String getVpName() {
        return vpName;
    }

    public void setVpName(String vpName) {
        this.vpName = vpName;
    }
}
