package com.baidu.input.ime.aremotion;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The shutter of the AR recorder. A press starts (after an optional count-down) and, for video, a
 * release stops; the listener runs the recording.
 */
public class CountDownView extends ImageView {
    /** Told what the shutter does. */
    public interface CountDownListener {
        /** The recording time ran out. */
        void onFinish();

        /** The press ended: stop recording. */
        void onStop();

        void onCancel();

        /** A tap that takes a picture. */
        void onClick();

        /** A press that starts a recording; false when it could not start. */
        boolean onCountDownStart();

        /** Whether the shutter takes presses now. */
        default boolean isEnable() {
            return true;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownListener listener;
    private int recordType;
    private int recordingType;
    private boolean needCountDown = true;
    private int countdownTime = 10;
    private boolean canCountDownStop = true;
    private boolean checkPermission;
    private boolean counting;
    private boolean recording;
    private final OnTouchListener shutterTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (!isEnabled() || listener == null || !listener.isEnable()) {
                return false;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (recordType == 2) {
                        listener.onClick();
                    } else if (!recording) {
                        listener.onCountDownStart();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (recording && recordType == 0 && canCountDownStop) {
                        listener.onStop();
                    }
                    return true;
                default:
                    return true;
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
        init();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageDrawable(new ColorDrawable(0xFFE64340));
        setOnTouchListener(shutterTouch);
    }

    public void setCountDownListener(CountDownListener l) {
        listener = l;
    }

    /** The shutter's touch handling, for touches that start on another view. */
    public OnTouchListener getCurrentListener() {
        return shutterTouch;
    }

    public void setRecordType(int type) {
        recordType = type;
        recordingType = type;
    }

    public int getRecordType() {
        return recordType;
    }

    /** The type of the recording that runs or ran last. */
    public int getRecordingType() {
        return recordingType;
    }

    /** Whether recordings are limited to countdownTime seconds. */
    public void needCountDown(boolean need) {
        needCountDown = need;
    }

    public void setCountdownTime(int seconds) {
        countdownTime = seconds;
    }

    public void setCanCountDownStop(boolean can) {
        canCountDownStop = can;
    }

    public void setmIsCheckPermission(boolean check) {
        checkPermission = check;
    }

    /**
     * The shutter's pictures: normal, pressed and disabled (-1 = none, the normal one is kept).
     */
    public void setImageDrawable(int normalRes, int pressedRes, int disabledRes) {
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        if (disabledRes != -1) {
            states.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(disabledRes));
        }
        if (pressedRes != -1) {
            states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedRes));
        }
        if (normalRes != -1) {
            states.addState(new int[0], getResources().getDrawable(normalRes));
        }
        setImageDrawable(states);
    }

    /** Focused look (true) or plain. */
    public void setDrawable(boolean focus) {
        setAlpha(focus ? 1f : 0.6f);
    }

    /** Runs the recording timer: after countdownTime seconds (when a limit is set) onFinish. */
    public void startCountDown() {
        if (!needCountDown) {
            return;
        }
        counting = true;
        final int[] left = {countdownTime};
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!counting) {
                    return;
                }
                if (left[0] <= 0) {
                    counting = false;
                    setContentDescription(null);
                    if (listener != null) {
                        listener.onFinish();
                    }
                    return;
                }
                setContentDescription(String.valueOf(left[0]));
                left[0]--;
                handler.postDelayed(this, 1000L);
            }
        });
    }

    private void stopCountDown() {
        counting = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** The recording started. */
    public void start() {
        recording = true;
        recordingType = recordType;
    }

    /** The recording ended. */
    public void stop() {
        recording = false;
        stopCountDown();
    }
}
