/*
 * Follows one recognition session and turns its callbacks into stored records. onReady resets
 * state and opens a MeetingRecord. onBegin queues a TimedSentence per sn with a start offset,
 * onResult fills in its text, and onEnd stamps its end. onFinish with status 16 takes the oldest
 * queued sentence and hands it to the RecordManager as a Sentence. The running PCM byte total
 * drives both the offsets and the record duration that onEnd and onExit save.
 */
package com.baidu;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 记录录音总长度，机器识别文字等流程需要保存的数据，供下一步处理。
 */
public class TranscriptRecorder implements RecognitionListener {

    /**
     * Pending sentences in onBegin order; onFinish consumes them from the front.
     */
    private ArrayList<TimedSentence> sentences = new ArrayList<>();
    private MeetingRecord currentRecord;
    private long totalPcmBytes;
    private RecordManager recordManager;
    private String recordId;

    public TranscriptRecorder(RecordManager manager, String mid) {
        this.recordManager = manager;
        this.recordId = mid;
    }

    @Override
    public void onVolume(int count, int bufferLength) {
    }

    @Override
    public void onReady() {
        totalPcmBytes = 0;
        sentences.clear();
        currentRecord = new MeetingRecord() {{
            setId(UUID.randomUUID().toString());
            setNoteId(recordId);
            setCreateTime(recordManager.getRecordTime(0));
        }};
    }

    @Override
    public void onBegin(String sn) {
        TimedSentence timedSentence = new TimedSentence() {{
            setSn(sn);
            setStartTime(computeStartOffset());
            setStartTimestamp(recordManager.getRecordTime(0));
        }};
        sentences.add(timedSentence);
    }

    @Override
    public void onPcmData(byte[] buffer, int offset, int length) {
        // Only the third argument is added, taken as a byte count.
        totalPcmBytes += length;
    }

    @Override
    public void onEnd(String sn) {
        for (TimedSentence timedSentence : sentences) {
            String msn = timedSentence.getSn();
            if (!TextUtils.isEmpty(msn) && msn.equals(sn)) {
                timedSentence.setEndTime(computeStartOffset());
                timedSentence.setEndTimestamp(recordManager.getRecordTime(0));
                break;
            }
        }
        // The duration is saved after every sentence end, not only on exit, so the stored record
        // reflects the audio received so far.
        if (currentRecord != null) {
            currentRecord.setDuration(MeetingUtils.bytesToMillis(totalPcmBytes));
            if (recordManager != null) {
                recordManager.saveRecord(currentRecord);
            }
        }
    }

    @Override
    public void onResult(String sn, String text, int status) {
        // Only status 1 results are kept, and each later one for the same sn overwrites the text.
        if (status == 1) {
            for (int i = 0; i < sentences.size(); i++) {
                TimedSentence timedSentence = sentences.get(i);
                if (timedSentence.getSn() != null && timedSentence.getSn().equals(sn)) {
                    timedSentence.setContent(text);
                    break;
                }
            }
        }
    }

    @Override
    public void onFinish(String sn, RecognitionError error, String specialResult,
                         String wholeResult, AsrResult result, int status) {

        if (result != null && result.isError()) {
            return;
        }

        if (status == 16 && sentences.size() > 0) {
            // The queue head is taken regardless of sn, so finishes must arrive in begin order. A
            // sentence with no text is dropped.
            TimedSentence sentence = sentences.remove(0);
            if (!TextUtils.isEmpty(sentence.getContent())) {

                Sentence record = new Sentence();
                record.setSentenceId(sentence.getSn());
                record.setStartTime(sentence.getStartTime());
                record.setEndTime(sentence.getEndTime());
                record.setStartTimestamp(sentence.getStartTimestamp());
                record.setEndTimestamp(sentence.getEndTimestamp());
                record.setContent(sentence.getContent());
                recordManager.addSentence(record);

                String info = sentence.getContent() + "\n" + sentence.getStartTimestamp() + "\n"
                        + sentence.getEndTimestamp() + "\n" + sentence.getStartTime() + "\n"
                        + sentence.getEndTime() + "\n";
            }
        }
    }

    @Override
    public void onExit() {
        if (currentRecord != null) {
            currentRecord.setDuration(MeetingUtils.bytesToMillis(totalPcmBytes));
            if (recordManager != null) {
                recordManager.saveRecord(currentRecord);
            }
        }
    }

    /**
     * Current audio position in ms minus half the end-frame for the note type (800 for type 0,
     * else 150, and 0 without a detail), floored at 0. Example: 96000 bytes is 3000 ms, so type 0
     * gives 3000 - 400 = 2600.
     */
    private long computeStartOffset() {
        int endFrameMsec = 0;
        if (recordManager != null && recordManager.getMeetingDetail() != null) {
            endFrameMsec = recordManager.getMeetingDetail().getNoteType() == 0 ? 800 : 150;
        }

        long validSampleCount = (long) (MeetingUtils.bytesToMillis(totalPcmBytes) - endFrameMsec / 2.0f);
        return Math.max(0, validSampleCount);
    }
}
