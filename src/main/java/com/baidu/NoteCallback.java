package com.baidu;

import java.util.List;

/**
 * What the note controller reports: notes created, opened, joined, paused and finished, sync
 * results, title and member changes, sentences and voiceprints.
 */
public interface NoteCallback {
    void onCreateNoteSuc(MeetingDetail detail);

    void onOpenNoteSuc(MeetingDetail detail);

    void onJoinMeetingSuc(MeetingDetail detail);

    void onNotePaused(MeetingDetail detail);

    void onFinishNoteSuc(MeetingDetail detail);

    void onPCSyncSucc();

    void onPollError(int error);

    void onTitleChanged(String title);

    void onMemberChanged(List<SpeakerInfo> members);

    void onRequestMemberSentences(String memberId, List<Sentence> sentences);

    void onVoicePrintUpdate(List<SpeakerSegment> speakerSegments);
}
