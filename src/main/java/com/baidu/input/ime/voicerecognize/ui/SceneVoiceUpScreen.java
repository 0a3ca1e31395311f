/*
 * Lays out three rows: a wave view taking the leftover height, then the state line and the result
 * line. The public methods drive one recording: resetView clears it, startRecording and
 * startRecognition set the state text and the wave's state (1, then 2; reset sets 0), and
 * updateVolume feeds the level. showCancelView and hideCancelViewIfNeeded switch the state line,
 * and cancelShown records whether the cancel prompt is showing. WaveView keeps the state and level
 * itself, because its WaveDrawable is built only at the first draw with a nonzero width.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.WaveDrawable;

/**
 * The voice screen of the search-scene voice popup: a wave that follows the volume, a state line
 * ("listening", "recognising", "release to cancel") and the recognised text.
 */
public class SceneVoiceUpScreen extends LinearLayout {
    private final TextView stateView;
    private final TextView resultView;
    private final WaveView waveView;
    /**
     * True only while the cancel prompt is on the state line, so hideCancelViewIfNeeded leaves any
     * other text alone.
     */
    private boolean cancelShown;

    public SceneVoiceUpScreen(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        waveView = new WaveView(context);
        // A height of 0 with weight 1 gives the wave all the height the two text lines leave.
        addView(waveView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resultView = new TextView(context);
        resultView.setGravity(Gravity.CENTER);
        addView(resultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initShow(boolean nightMode) {
        int textColor = nightMode ? 0xFFAAAAAA : 0xFFFFFFFF;
        stateView.setTextColor(textColor);
        resultView.setTextColor(textColor);
        setBackgroundColor(nightMode ? 0xFF222222 : 0xFF3A3A3A);
    }

    public void resetView() {
        cancelShown = false;
        stateView.setText("");
        resultView.setText("");
        waveView.setState((byte) 0);
    }

    public void startRecording() {
        cancelShown = false;
        stateView.setText("正在聆听…");
        waveView.setState((byte) 1);
    }

    /** level 0 to 100; angle is the direction the wave leans (unused by this wave). */
    public void updateVolume(float level, int angle) {
        waveView.setLevel(level);
    }

    public void startRecognition() {
        stateView.setText("正在识别…");
        waveView.setState((byte) 2);
    }

    public void showCancelView() {
        cancelShown = true;
        stateView.setText("松开手指，取消输入");
    }

    public void hideCancelViewIfNeeded() {
        if (cancelShown) {
            cancelShown = false;
            // Puts back the text that startRecording shows.
            stateView.setText("正在聆听…");
        }
    }

    public void setResultTextContent(CharSequence text) {
        resultView.setText(text);
    }

    private static class WaveView extends View {
        private WaveDrawable wave;
        /**
         * Stored here so that values set before the drawable exists are applied when it is built.
         */
        private byte state;
        private float level;

        WaveView(Context context) {
            super(context);
        }

        void setState(byte state) {
            this.state = state;
            if (wave != null) {
                wave.setState(state);
            }
            invalidate();
        }

        void setLevel(float level) {
            this.level = level;
            if (wave != null) {
                wave.setLevel(level);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The drawable waits for a measured width because its rectangle comes from the view
            // size; later size changes keep the first rectangle.
            if (wave == null && getWidth() > 0) {
                // The wave sits in the middle, inset 10% left and right and 25% top and bottom: on
                // a 400x200 view that is (40,50) to (360,150).
                Rect rect = new Rect(getWidth() / 10, getHeight() / 4, getWidth() * 9 / 10, getHeight() * 3 / 4);
                wave = new WaveDrawable(getContext(), (byte) 1, this, rect,
                        getResources().getDisplayMetrics().density, 0xFF478CFF);
                wave.setState(state);
                wave.setLevel(level);
            }
            if (wave != null) {
                wave.onDraw(canvas);
            }
        }
    }
}
