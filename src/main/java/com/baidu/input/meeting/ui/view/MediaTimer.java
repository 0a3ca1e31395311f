package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.AsrResult;
import com.baidu.MeetingDetail;
import com.baidu.MeetingRecord;
import com.baidu.NoteStateCallback;
import com.baidu.RecognitionError;
import com.baidu.RecognitionListener;
import com.baidu.RecordLimitListener;

import java.util.List;
import java.util.Locale;

/**
 * The time line of a note: the recorded length while recording (counting up each second), the
 * playback position while playing; it turns red when the recording nears its limit.
 */
public class MediaTimer extends TextView implements RecognitionListener, RecordLimitListener, NoteStateCallback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Length of the recordings before the current one (ms). */
    private long recordedBefore;
    private long sessionStart;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            setText(format(currentRecordTime()));
            handler.postDelayed(this, 1000);
        }
    };

    public MediaTimer(Context context) {
        super(context);
        setText(format(0));
    }

    public MediaTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(format(0));
    }

    public void bindData(MeetingDetail detail) {
        recordedBefore = 0;
        List<MeetingRecord> records = detail == null ? null : detail.getRecords();
        if (records != null) {
            for (MeetingRecord record : records) {
                recordedBefore += record.getDuration();
            }
        }
        setText(format(recordedBefore));
    }

    public String getRecordTimeText() {
        return format(currentRecordTime());
    }

    public void setPlayerTimerCurrent(long millisecond) {
        setText(format(millisecond));
    }

    private long currentRecordTime() {
        return recordedBefore + (counting ? System.currentTimeMillis() - sessionStart : 0);
    }

    private static String format(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    @Override
    public void onReady() {
        sessionStart = System.currentTimeMillis();
        counting = true;
        setTextColor(Color.DKGRAY);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void onExit() {
        if (counting) {
            recordedBefore += System.currentTimeMillis() - sessionStart;
            counting = false;
        }
        handler.removeCallbacks(tick);
        setText(format(recordedBefore));
    }

    @Override
    public void onBegin(String sn) {
    }

    @Override
    public void onEnd(String sn) {
    }

    @Override
    public void onVolume(int volume, int size) {
    }

    @Override
    public void onPcmData(byte[] pcm, int offset, int length) {
    }

    @Override
    public void onResult(String sn, String text, int type) {
    }

    @Override
    public void onFinish(String sn, RecognitionError error, String result, String extra, AsrResult asrResult, int type) {
    }

    @Override
    public void maxRecordTimeNear() {
        setTextColor(Color.RED);
    }

    @Override
    public void maxRecordTimeReached() {
        setTextColor(Color.RED);
    }

    @Override
    public void onPlayerPrepared(int status) {
    }

    @Override
    public void onPlayerError(int reason) {
    }

    @Override
    public void onPlayerStart() {
    }

    @Override
    public void onPlayerPostion(long position, float progress) {
        setText(format(position));
    }

    @Override
    public void onSeekComplete(long millisecond, float progress) {
        setText(format(millisecond));
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onPlayerComplete() {
        setText(format(recordedBefore));
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
