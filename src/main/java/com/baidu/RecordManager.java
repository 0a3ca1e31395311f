package com.baidu;

import android.app.Activity;

import java.util.List;

/**
 * The note controller of the meeting-notes screen: it creates, opens, joins, saves and finishes
 * notes, keeps the open note's detail and records, and reports through NoteCallback.
 */
public interface RecordManager {
    void addNoteCallback(NoteCallback callback);

    /** noteType 0 a note, 1 a meeting; memberNum the expected number of members. */
    void createNote(Activity activity, int noteType, int memberNum);

    void openNote(String noteId);

    void joinMeeting(String url);

    void handleQrCodeUrl(String url);

    MeetingDetail getNoteDetail();

    MeetingDetail getMeetingDetail();

    /** Wall-clock time (ms) that recording index refers to; index 0 is now. */
    long getRecordTime(int index);

    void saveRecord(MeetingRecord record);

    void updateRecord(MeetingRecord record);

    void addSentence(Sentence sentence);

    void updateSentence(Sentence sentence);

    void updateTitle(String title);

    void updateNickName(String nickName);

    void selectMember(String memberId);

    /** Stores the voiceprints of the note (save: write the note too). */
    void updateVoicePrints(List<VoicePrint> voicePrints, boolean save);

    void saveNote();

    void deleteNote(String noteId);

    /** Ends the open note (voicePrints: the last ones to keep, may be null). */
    void finishNote(List<VoicePrint> voicePrints);

    void destroy();
}
