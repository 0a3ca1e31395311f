package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.MeetingDetail;
import com.baidu.NoteStateCallback;
import com.baidu.RecordController;
import com.baidu.VoicePrint;

import java.util.List;

/**
 * The buttons under a note: record / pause, finish, play / pause playback and share. Clicks go to
 * the listener as view types: 2 record, 3 pause recording, 5 finish, 6 play, 7 pause playback,
 * 8 share, 9 first record.
 */
public class MediaBottomBar extends LinearLayout implements RecordController.RecordListener, NoteStateCallback {

    public interface OnMediaBtnClickListener {
        void onMediaBtnClick(int viewType);
    }

    private final Button recordButton;
    private final Button finishButton;
    private final Button playButton;
    private final Button shareButton;
    private OnMediaBtnClickListener listener;
    private boolean recording;
    private boolean recordedOnce;
    private boolean playing;

    public MediaBottomBar(Context context) {
        this(context, null);
    }

    public MediaBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        recordButton = addButton(context, "录音");
        finishButton = addButton(context, "完成");
        playButton = addButton(context, "播放");
        shareButton = addButton(context, "分享");
        recordButton.setOnClickListener(v -> click(recording ? 3 : (recordedOnce ? 4 : 9)));
        finishButton.setOnClickListener(v -> click(5));
        playButton.setOnClickListener(v -> click(playing ? 7 : 6));
        shareButton.setOnClickListener(v -> click(8));
        playButton.setEnabled(false);
    }

    private Button addButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void click(int viewType) {
        if (listener != null) {
            listener.onMediaBtnClick(viewType);
        }
    }

    public void setOnMediaBtnClick(OnMediaBtnClickListener listener) {
        this.listener = listener;
    }

    /** Status 5 is a finished note: it can be played and shared, no longer recorded. */
    public void bindData(MeetingDetail detail) {
        boolean finished = detail != null && detail.getStatus() == 5;
        recordedOnce = detail != null && detail.getRecords() != null && !detail.getRecords().isEmpty();
        recordButton.setEnabled(!finished);
        finishButton.setEnabled(!finished);
        playButton.setEnabled(finished);
    }

    public void setPlayDisable() {
        playButton.setEnabled(false);
    }

    @Override
    public void onNoteRecordStatusChange(int status) {
        recording = status == 1;
        if (recording) {
            recordedOnce = true;
        }
        recordButton.setText(recording ? "暂停" : "录音");
    }

    @Override
    public void onGetVolumes(List<Integer> volumes) {
    }

    @Override
    public void onGetLastVoicePrint(int action, List<VoicePrint> voicePrints) {
    }

    @Override
    public void onPlayerPrepared(int status) {
        playButton.setEnabled(true);
    }

    @Override
    public void onPlayerError(int reason) {
        playing = false;
        playButton.setText("播放");
    }

    @Override
    public void onPlayerStart() {
        playing = true;
        playButton.setText("暂停");
    }

    @Override
    public void onPlayerPostion(long position, float progress) {
    }

    @Override
    public void onSeekComplete(long millisecond, float progress) {
    }

    @Override
    public void onPlayerPause() {
        playing = false;
        playButton.setText("播放");
    }

    @Override
    public void onPlayerComplete() {
        playing = false;
        playButton.setText("播放");
    }
}
