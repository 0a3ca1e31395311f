package com.baidu;

import java.util.List;

/**
 * The recogniser voice input talks to: it runs one session at a time and hands its events to the
 * added listeners.
 */
public interface VoiceRecognizer {
    List<RecognitionListener> getListeners();

    void addListener(RecognitionListener listener);

    void removeListener(RecognitionListener listener);

    /** Whether the microphone can be used; an error result tells why not. */
    AsrResult checkStatus();

    void start(AsrSessionConfig session);

    /** Ends listening; the result of what was said still arrives. */
    void stop();

    /** Ends the session at once; no result arrives. */
    void cancel();

    /** Stops listening and drops the session's listener events. */
    void stopListening();

    /** 1 keeps listening while the key is held (no end on silence). */
    void update(int mode);

    /** Frees the microphone. */
    void release();

    void destroy();
}
