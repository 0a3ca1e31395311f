/*
 * Keeps the open note in detail, which every method shares: createNote and openNote set it, the
 * record, sentence, member and title methods write through it to NoteStore, and destroy drops it.
 * Create, open and errors reach callbacks through posted runnables. Title, nickname, member
 * selection and finish call them at once on the calling thread.
 */
package com.baidu;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The note controller kept by NoteService: notes live in NoteStore on this device. Meetings that
 * need the meeting server (joining by link or QR code, syncing to a computer) report an error,
 * as the server cannot be reached. Create, open and their errors are answered on the main thread
 * after the call returns, as a server answer would be, so a screen that registers its callback
 * right after asking still gets the answer.
 */
public class SessionStore implements RecordManager {
    /** Errors given to onPollError. */
    public static final int ERROR_CREATE = -2;
    /**
     * ERROR_JOIN and ERROR_PC_SYNC come from joinMeeting and handleQrCodeUrl on every call.
     * ERROR_OPEN, ERROR_CREATE and ERROR_FINISH come only when NoteStore fails.
     */
    public static final int ERROR_JOIN = -3;
    public static final int ERROR_OPEN = -5;
    public static final int ERROR_FINISH = -7;
    public static final int ERROR_PC_SYNC = -9;

    /**
     * Each loop walks a snapshot of this copy-on-write list, so a callback that registers another
     * or calls destroy while being told does not disturb the loop under way.
     */
    private final List<NoteCallback> callbacks = new CopyOnWriteArrayList<>();
    private MeetingDetail detail;
    private String selectedMemberId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void addNoteCallback(NoteCallback callback) {
        // Null and a callback already present are ignored, so each registered callback hears each
        // answer once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void createNote(Activity activity, int noteType, int memberNum) {
        final MeetingDetail created = new MeetingDetail();
        created.setNoteId(UUID.randomUUID().toString());
        created.setNoteType(noteType);
        created.setExpectedNum(memberNum);
        created.setCreateTime(System.currentTimeMillis());
        created.setTitle(MeetingUtils.getNoteTypeName(activity, noteType));
        // The device's cuid is both the note's owner id and the key of the self member, which
        // addSentence and updateNickName look up later.
        String cuid = MeetingUtils.getCuidPrefix();
        created.setCuid(cuid);
        ArrayMap<String, SpeakerInfo> members = new ArrayMap<>();
        SpeakerInfo self = new SpeakerInfo();
        self.setId(cuid);
        String nickName = new NickNameManager().getNickName();
        // An empty or missing nickname falls back to the note type's title as the member's name.
        self.setName(TextUtils.isEmpty(nickName) ? created.getTitle() : nickName);
        self.setOnline(true);
        members.put(cuid, self);
        created.setMembers(members);
        created.setRecords(new ArrayList<MeetingRecord>());
        // detail is replaced only once the note is stored: a failed save keeps whatever note was
        // open and posts ERROR_CREATE instead.
        if (!NoteStore.getInstance().saveNote(created)) {
            notifyError(ERROR_CREATE);
            return;
        }
        detail = created;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NoteCallback c : callbacks) {
                    c.onCreateNoteSuc(created);
                }
            }
        });
    }

    @Override
    public void openNote(String noteId) {
        // A null result, as for an unknown id, is answered with ERROR_OPEN and leaves detail
        // untouched.
        final MeetingDetail opened = NoteStore.getInstance().loadNoteDetail(noteId, MeetingUtils.getCuidPrefix());
        if (opened == null) {
            notifyError(ERROR_OPEN);
            return;
        }
        // A note loaded with no record list gets an empty one, so saveRecord can add to it.
        if (opened.getRecords() == null) {
            opened.setRecords(new ArrayList<MeetingRecord>());
        }
        detail = opened;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NoteCallback c : callbacks) {
                    c.onOpenNoteSuc(opened);
                }
            }
        });
    }

    /** Joining needs the meeting server, which is not reachable. */
    @Override
    public void joinMeeting(String url) {
        notifyError(ERROR_JOIN);
    }

    /** A scanned code links a computer to the note through the meeting server: not reachable. */
    @Override
    public void handleQrCodeUrl(String url) {
        notifyError(ERROR_PC_SYNC);
    }

    @Override
    public MeetingDetail getNoteDetail() {
        return detail;
    }

    @Override
    public MeetingDetail getMeetingDetail() {
        return detail;
    }

    @Override
    public long getRecordTime(int index) {
        // The index is not used: every call returns the current wall-clock time in milliseconds.
        return System.currentTimeMillis();
    }

    @Override
    public void saveRecord(MeetingRecord record) {
        if (detail == null || record == null) {
            return;
        }
        List<MeetingRecord> records = detail.getRecords();
        // The contains check (by equals) keeps a record saved twice from being listed twice, while
        // its audio is written again on each call.
        if (!records.contains(record)) {
            records.add(record);
        }
        NoteStore.getInstance().saveAudio(detail.getNoteId(), record);
    }

    @Override
    public void updateRecord(MeetingRecord record) {
        if (detail != null && record != null) {
            NoteStore.getInstance().saveAudio(detail.getNoteId(), record);
        }
    }

    /** A sentence this device recognised: it belongs to the device's own member. */
    @Override
    public void addSentence(Sentence sentence) {
        if (detail == null || sentence == null) {
            return;
        }
        // Whatever memberId the sentence held is overwritten with the cuid. With no member under
        // that id, the sentence is still stored but joins no in-memory list.
        String self = detail.getCuid();
        sentence.setMemberId(self);
        SpeakerInfo member = detail.getMembers() == null ? null : detail.getMembers().get(self);
        if (member != null) {
            member.getSentences().add(sentence);
        }
        NoteStore.getInstance().saveSentence(sentence, detail.getNoteId(), self);
    }

    @Override
    public void updateSentence(Sentence sentence) {
        if (detail != null && sentence != null) {
            NoteStore.getInstance().saveSentence(sentence, detail.getNoteId(), sentence.getMemberId());
        }
    }

    @Override
    public void updateTitle(String title) {
        if (detail == null || TextUtils.isEmpty(title)) {
            return;
        }
        detail.setTitle(title);
        NoteStore.getInstance().updateNoteText(detail.getNoteId(), title);
        for (NoteCallback c : callbacks) {
            c.onTitleChanged(title);
        }
    }

    @Override
    public void updateNickName(String nickName) {
        if (detail == null || TextUtils.isEmpty(nickName)) {
            return;
        }
        // The nickname is kept even when this note has no self member; callbacks are told only
        // when it has one.
        new NickNameManager().setNickName(nickName);
        SpeakerInfo self = detail.getMembers() == null ? null : detail.getMembers().get(detail.getCuid());
        if (self != null) {
            self.setName(nickName);
            NoteStore.getInstance().saveMemberInNote(detail.getNoteId(), self);
            List<SpeakerInfo> members = new ArrayList<>(detail.getMembers().values());
            for (NoteCallback c : callbacks) {
                c.onMemberChanged(members);
            }
        }
    }

    /** Shows one member's sentences (null or unknown: nothing). */
    @Override
    public void selectMember(String memberId) {
        // The id is kept even with no note open. An unknown id gives callbacks an empty new list,
        // a known one the member's own list.
        selectedMemberId = memberId;
        if (detail == null || detail.getMembers() == null) {
            return;
        }
        SpeakerInfo member = detail.getMembers().get(memberId);
        List<Sentence> sentences = member == null ? new ArrayList<Sentence>() : member.getSentences();
        for (NoteCallback c : callbacks) {
            c.onRequestMemberSentences(memberId, sentences);
        }
    }

    @Override
    public void updateVoicePrints(List<VoicePrint> voicePrints, boolean save) {
        if (detail == null) {
            return;
        }
        if (voicePrints != null && !voicePrints.isEmpty()) {
            NoteStore.getInstance().saveVoicePrints(voicePrints);
        }
        // With save set the whole note is rewritten; a failed save is not reported, unlike in
        // saveNote.
        if (save) {
            NoteStore.getInstance().saveNote(detail);
        }
    }

    @Override
    public void saveNote() {
        if (detail != null && !NoteStore.getInstance().saveNote(detail)) {
            notifyError(ERROR_FINISH);
        }
    }

    @Override
    public void deleteNote(String noteId) {
        NoteStore.getInstance().deleteNote(noteId);
        // The stored copy is deleted whatever note is open; the open note is only flagged, which
        // makes finishNote skip saving it.
        if (detail != null && TextUtils.equals(detail.getNoteId(), noteId)) {
            detail.setDelete(true);
        }
    }

    @Override
    public void finishNote(List<VoicePrint> voicePrints) {
        // Callbacks hear onFinishNoteSuc even with no note open (finished null) or a deleted note,
        // and whether or not the save worked.
        MeetingDetail finished = detail;
        if (finished != null && !finished.isDelete()) {
            if (voicePrints != null && !voicePrints.isEmpty()) {
                NoteStore.getInstance().saveVoicePrints(voicePrints);
            }
            NoteStore.getInstance().saveNote(finished);
        }
        for (NoteCallback c : callbacks) {
            c.onFinishNoteSuc(finished);
        }
    }

    @Override
    public void destroy() {
        // Runnables already posted still run, but they read the now empty list, so their answers
        // reach no one.
        callbacks.clear();
        detail = null;
        selectedMemberId = null;
    }

    private void notifyError(final int error) {
        // The list is read when the runnable runs, so a callback added after the failing call but
        // before then still gets the error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NoteCallback c : callbacks) {
                    c.onPollError(error);
                }
            }
        });
    }
}
