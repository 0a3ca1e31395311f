package com.baidu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the recording of a meeting note on the service's recogniser: it starts a long-speech
 * session for a request, hands the recogniser's events to the registered listeners, reports the
 * recording status and the time limit, and stops or cancels on a control signal.
 * Status codes: 1 recording, 2 stopping (saving), 4 stopped, 6 cancelled.
 */
public class RecordController extends EmptyRecognitionListener {
    /** Two hours; the near warning comes five minutes earlier. */
    private static final long MAX_RECORD_MS = 2 * 60 * 60 * 1000L;
    private static final long NEAR_RECORD_MS = MAX_RECORD_MS - 5 * 60 * 1000L;

    public interface RecordListener {
        void onNoteRecordStatusChange(int status);

        /** The volume levels of the recording that just ended. */
        void onGetVolumes(List<Integer> volumes);

        /** A control signal was carried out; voicePrints are the last ones the server sent. */
        void onGetLastVoicePrint(int action, List<VoicePrint> voicePrints);
    }

    private final Recognizer recognizer;
    private final List<RecognitionListener> recognitionListeners = new CopyOnWriteArrayList<>();
    private final List<RecordLimitListener> limitListeners = new CopyOnWriteArrayList<>();
    private final List<RecordListener> recordListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean recording;
    private boolean hasData;
    private long startTime;
    private boolean nearTold;
    private int pendingSignal;
    private RecordListener pendingListener;

    private final Runnable limitCheck = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed >= MAX_RECORD_MS) {
                for (RecordLimitListener l : limitListeners) {
                    l.maxRecordTimeReached();
                }
                return;
            }
            if (elapsed >= NEAR_RECORD_MS && !nearTold) {
                nearTold = true;
                for (RecordLimitListener l : limitListeners) {
                    l.maxRecordTimeNear();
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    public RecordController(Recognizer recognizer) {
        this.recognizer = recognizer;
        recognizer.addListener(this);
    }

    public void register(RecognitionListener listener) {
        if (listener != null && !recognitionListeners.contains(listener)) {
            recognitionListeners.add(listener);
            recognizer.addListener(listener);
        }
    }

    public void register(RecordLimitListener listener) {
        if (listener != null && !limitListeners.contains(listener)) {
            limitListeners.add(listener);
        }
    }

    public void register(RecordListener listener) {
        if (listener != null && !recordListeners.contains(listener)) {
            recordListeners.add(listener);
        }
    }

    /** Starts recording (a long-speech session) with the request. */
    public void start(AsrRequest request) {
        if (recording) {
            return;
        }
        request.setLongVoice(true);
        recording = true;
        hasData = false;
        nearTold = false;
        startTime = System.currentTimeMillis();
        notifyStatus(1);
        handler.removeCallbacks(limitCheck);
        handler.postDelayed(limitCheck, 1000);
        recognizer.start(request);
    }

    /**
     * Signal -1 cancels the recording; any other signal stops it (what was said is still
     * recognised) and, once the session has ended, is handed to the listener as the action.
     */
    public void control(int signal, AsrRequest stopRequest, RecordListener listener) {
        handler.removeCallbacks(limitCheck);
        if (signal == -1) {
            boolean wasRecording = recording;
            recording = false;
            recognizer.cancel();
            if (wasRecording) {
                notifyStatus(6);
            }
            return;
        }
        if (!recording) {
            if (listener != null) {
                listener.onGetLastVoicePrint(signal, new ArrayList<VoicePrint>());
            }
            return;
        }
        pendingSignal = signal;
        pendingListener = listener;
        recording = false;
        notifyStatus(2);
        recognizer.stop();
    }

    public boolean isRecording() {
        return recording;
    }

    /** Whether any audio arrived since the recording started. */
    public boolean hasRecordData() {
        return hasData;
    }

    public void release() {
        handler.removeCallbacks(limitCheck);
        if (recording) {
            recording = false;
            recognizer.cancel();
        }
        for (RecognitionListener l : recognitionListeners) {
            recognizer.removeListener(l);
        }
        recognizer.removeListener(this);
        recognitionListeners.clear();
        limitListeners.clear();
        recordListeners.clear();
    }

    @Override
    public void onPcmData(byte[] data, int offset, int length) {
        if (length > 0) {
            hasData = true;
        }
    }

    @Override
    public void onExit() {
        recording = false;
        handler.removeCallbacks(limitCheck);
        List<Integer> volumes = RecognitionState.volumeList == null
                ? new ArrayList<Integer>() : new ArrayList<>(RecognitionState.volumeList);
        for (RecordListener l : recordListeners) {
            l.onGetVolumes(volumes);
        }
        notifyStatus(4);
        RecordListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onGetLastVoicePrint(pendingSignal, new ArrayList<VoicePrint>());
        }
    }

    private void notifyStatus(int status) {
        for (RecordListener l : recordListeners) {
            l.onNoteRecordStatusChange(status);
        }
    }
}
