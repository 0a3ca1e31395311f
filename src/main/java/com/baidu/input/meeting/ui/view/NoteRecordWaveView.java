/*
 * Collects one volume sample per onVolume callback and draws the newest samples as centred bars,
 * as many as fit the width. Either record-limit callback switches the bar colour. Player callbacks
 * move a marker, stored as a 0 to 1 fraction of the width, which is -1 while no playback is
 * prepared. Once the marker is 0 or more, touches move it and report the fraction: as changing
 * while dragging and as changed on release.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.AsrResult;
import com.baidu.MeetingDetail;
import com.baidu.NoteStateCallback;
import com.baidu.RecognitionError;
import com.baidu.RecognitionListener;
import com.baidu.RecordLimitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The volume wave of a note: one bar per volume level while recording; during playback a marker
 * shows the position and can be dragged to seek.
 */
public class NoteRecordWaveView extends View implements RecognitionListener, RecordLimitListener, NoteStateCallback {

    public interface OnMarkerTouchedChangedListener {
        /** The marker was let go at ratio (0 to 1) of the recording. */
        void onMarkerChanged(float ratio);

        /** The marker is being dragged. */
        void onMarkerChanging(float ratio);
    }

    /**
     * Grows by one entry per onVolume call and is never trimmed here, so it holds every sample;
     * values are floored at 0 but capped only when drawn.
     */
    private final List<Integer> volumes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMarkerTouchedChangedListener listener;
    /**
     * -1 means no marker: it is neither drawn nor draggable.
     */
    private float marker = -1f;
    /**
     * Once either limit callback sets it, it stays set; nothing here clears it.
     */
    private boolean limitNear;

    public NoteRecordWaveView(Context context) {
        super(context);
    }

    public NoteRecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMarkerTouchedChanged(OnMarkerTouchedChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only the marker is reset; the collected volumes and the limit colour remain.
     */
    public void bindData(MeetingDetail detail) {
        marker = -1f;
        invalidate();
    }

    /** Average volume level (0 to 100) of what was recorded. */
    public int getVolumeNum() {
        if (volumes.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (int v : volumes) {
            sum += v;
        }
        // Integer division truncates, e.g. samples 10, 20 and 25 give 55 / 3 = 18.
        return (int) (sum / volumes.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float barWidth = Math.max(2f, getResources().getDisplayMetrics().density * 2);
        // Each bar takes one bar width plus an equal gap, e.g. width 600 at density 3: bar 6 px,
        // visible = 600 / 12 = 50 bars.
        int visible = (int) (width / (barWidth * 2));
        // Starts at the newest samples that fit, so the wave scrolls left as volumes arrive; with
        // fewer samples than fit, drawing starts at index 0.
        int from = Math.max(0, volumes.size() - visible);
        paint.setColor(limitNear ? Color.RED : 0xFF478CFF);
        for (int i = from; i < volumes.size(); i++) {
            float x = (i - from) * barWidth * 2;
            // Values above 100 are capped, and every bar is at least 2 px tall so silence still
            // shows; e.g. height 100 and volume 40 draw from 30 to 70.
            float h = Math.max(2f, height * Math.min(100, volumes.get(i)) / 100f);
            canvas.drawRect(x, (height - h) / 2f, x + barWidth, (height + h) / 2f, paint);
        }
        if (marker >= 0) {
            paint.setColor(Color.DKGRAY);
            // The marker is placed at its fraction of the full width, not of the drawn bars.
            float x = width * marker;
            canvas.drawRect(x - 1, 0, x + 1, height, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a marker, a listener or a width, the touch falls through to View; the width
        // check also keeps the ratio below from dividing by zero.
        if (marker < 0 || listener == null || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // E.g. x 150 on a width of 600 gives 0.25; drags past either edge are clamped to 0 or 1.
        float ratio = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        marker = ratio;
        invalidate();
        // Every other action, down and move included, is reported as changing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.onMarkerChanged(ratio);
        } else {
            listener.onMarkerChanging(ratio);
        }
        return true;
    }

    @Override
    public void onVolume(int volume, int size) {
        volumes.add(Math.max(0, volume));
        // postInvalidate, unlike invalidate, can be called from any thread.
        postInvalidate();
    }

    @Override
    public void onReady() {
        // A new recording hides the marker, which also turns off touch seeking.
        marker = -1f;
    }

    @Override
    public void onBegin(String sn) {
    }

    @Override
    public void onEnd(String sn) {
    }

    @Override
    public void onExit() {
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
        limitNear = true;
        postInvalidate();
    }

    @Override
    public void maxRecordTimeReached() {
        limitNear = true;
        postInvalidate();
    }

    @Override
    public void onPlayerPrepared(int status) {
        // A prepared player shows the marker at the start and enables dragging.
        marker = 0f;
        invalidate();
    }

    @Override
    public void onPlayerError(int reason) {
    }

    @Override
    public void onPlayerStart() {
    }

    @Override
    public void onPlayerPostion(long position, float progress) {
        // The player's progress is used directly as the width fraction the marker is drawn at.
        marker = progress;
        invalidate();
    }

    @Override
    public void onSeekComplete(long millisecond, float progress) {
        marker = progress;
        invalidate();
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onPlayerComplete() {
        // Completion pins the marker at the right edge.
        marker = 1f;
        invalidate();
    }
}
