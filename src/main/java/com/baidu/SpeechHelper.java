package com.baidu;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus for voice input, so other sound pauses while the user speaks. It is ready
 * once the focus is granted; a start that waited for it then goes on through the callback.
 * States: 0 recording, 1 finished, 2 error, 3 reset (1 to 3 give the focus back).
 */
public class SpeechHelper implements AudioManager.OnAudioFocusChangeListener {

    public interface Callback {
        void onReadyToStart();
    }

    private final AudioManager audioManager;
    private final Callback callback;
    private boolean focused;
    private boolean waiting;
    private int state = -1;

    public SpeechHelper(Context context, Callback callback) {
        this.audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    /** Asks for the audio focus. */
    @SuppressWarnings("deprecation")
    public void add() {
        if (audioManager == null) {
            focused = true;
            return;
        }
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        focused = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        waiting = !focused;
    }

    public boolean isReady() {
        if (!focused) {
            waiting = true;
        }
        return focused;
    }

    public void setState(int state) {
        this.state = state;
        if (state != 0) {
            abandon();
        }
    }

    public int getState() {
        return state;
    }

    public void release() {
        abandon();
        waiting = false;
    }

    @SuppressWarnings("deprecation")
    private void abandon() {
        if (focused && audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        focused = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focused = true;
            if (waiting && callback != null) {
                waiting = false;
                callback.onReadyToStart();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            focused = false;
        }
    }
}
