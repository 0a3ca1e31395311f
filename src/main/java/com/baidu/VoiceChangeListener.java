package com.baidu;

/** Told how applying a voice effect to the recording went. */
public interface VoiceChangeListener {
    void onComplete();

    void onError(String message);
}
