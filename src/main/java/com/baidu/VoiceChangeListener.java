package com.baidu;

/** Told how applying a voice effect went. */
public interface VoiceChangeListener {
    void onVoiceChanged(boolean success);
}
