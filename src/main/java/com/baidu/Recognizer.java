/*
 * Runs recognition sessions on a SpeechEngine and passes the engine's callbacks on to the
 * registered RecognitionListeners. start builds one parameter map from the stored config and the
 * session, then starts the engine with this object as its listener. A session shares three fields:
 * wholeText and nluText are reset at each start, filled by onResult and read by onFinish. muted is
 * set by stopListening and makes every forwarding callback return early until onExit clears it, so
 * a cancelled session's late events never reach listeners.
 */
package com.baidu;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recogniser of voice input and meeting notes on top of a {@link SpeechEngine}: it turns a
 * session into engine parameters and the engine's events into {@link RecognitionListener} calls.
 */
public class Recognizer implements VoiceRecognizer, SpeechEngine.SpeechListener {
    private final SpeechEngine engine;
    private final List<RecognitionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the constructor's init config plus whatever applyConfig merges later; a later put
     * replaces a value under the same key. Each start copies it, so session values never end up in
     * it.
     */
    private final Map<String, Object> config = new HashMap<>();
    /** Text of the running session: the last final result and the last semantic (nlu) result. */
    private String wholeText;
    private String nluText;
    /** Set by stopListening: events of the session that was running are no longer handed on. */
    private boolean muted;

    public Recognizer(SpeechEngine engine) {
        this.engine = engine;
    }

    public Recognizer(RecognitionListener listener, Map<String, Object> initConfig) {
        this(RecognizerFactory.create(AppContext.getContext()));
        if (initConfig != null) {
            config.putAll(initConfig);
        }
        addListener(listener);
    }

    public void applyConfig(Map<String, Object> startConfig) {
        if (startConfig != null) {
            config.putAll(startConfig);
        }
    }

    @Override
    public List<RecognitionListener> getListeners() {
        return listeners;
    }

    @Override
    public void addListener(RecognitionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RecognitionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public AsrResult checkStatus() {
        return engine.openMicrophone();
    }

    @Override
    public void start(AsrSessionConfig session) {
        // The puts run in this order so that sn, pid, process mode, decoder and endpoint timeout
        // override same-named keys from the stored config or the session's own params.
        Map<String, Object> params = new HashMap<>(config);
        params.putAll(session.getParams());
        params.put("sn", session.getSn());
        params.put("pid", session.getPid());
        if (session.getKey() != null) {
            params.put("key", session.getKey());
        }
        params.put("audio.process-mode", session.getProcessMode());
        params.put("decoder", session.getRecognizeMode());
        // A long-voice session gets timeout 0 and any other gets 800, the same value the init
        // config sets.
        params.put("vad.endpoint-timeout", session.isLongVoice() ? 0 : 800);
        // Reset before the engine starts so that onFinish cannot report text from the previous
        // session, and so that the new session's events are passed on even after a stopListening.
        wholeText = null;
        nluText = null;
        muted = false;
        // With decoder 1 and a missing or empty licence path, listeners get onFinish with result
        // (2, 2004) and type 0, and the engine is never started.
        if (session.getRecognizeMode() == 1) {
            // Offline recognition runs only with the licence file in place.
            if (TextUtils.isEmpty(session.getLicensePath()) || !new File(session.getLicensePath()).exists()) {
                onFinish(session.getSn(), new AsrResult(2, 2004), 0);
                return;
            }
            params.put("license-file-path", session.getLicensePath());
            params.put("asr-base-file-path", session.getResourcePath());
        }
        // A null result counts as success. An error result goes through onFinish, so listeners see
        // a failed start the same way as a failed session.
        AsrResult result = engine.start(params, this);
        if (result != null && result.isError()) {
            onFinish(session.getSn(), result, 0);
        }
    }

    /** Starts a session with the engine parameters only (meeting notes). */
    public AsrResult start(Map<String, Object> params) {
        // Unlike start(session), an error result is handed back to the caller here and does not go
        // through onFinish.
        Map<String, Object> all = new HashMap<>(config);
        all.putAll(params);
        wholeText = null;
        nluText = null;
        muted = false;
        return engine.start(all, this);
    }

    @Override
    public void stop() {
        engine.stop();
    }

    @Override
    public void cancel() {
        engine.cancel();
    }

    @Override
    public void stopListening() {
        // muted is set before cancel so that whatever the cancel triggers, including onFinish, is
        // dropped; onExit lifts it again.
        muted = true;
        engine.cancel();
    }

    @Override
    public void update(int mode) {
        engine.update(mode);
    }

    @Override
    public void release() {
        engine.closeMicrophone();
    }

    @Override
    public void destroy() {
        engine.destroy();
    }

    @Override
    public void onReady() {
        if (muted) {
            return;
        }
        for (RecognitionListener l : listeners) {
            l.onReady();
        }
    }

    @Override
    public void onSessionStart(String sn) {
        if (muted) {
            return;
        }
        for (RecognitionListener l : listeners) {
            l.onBegin(sn);
        }
    }

    @Override
    public void onResult(String sn, String result, int type) {
        if (muted) {
            return;
        }
        // Type 2 (semantic) is only stored for onFinish and is never passed on. Type 1 is stored
        // as the whole text and passed on. Any other type is passed on without being stored.
        if (type == 2) {
            nluText = result;
            return;
        }
        if (type == 1) {
            wholeText = result;
        }
        for (RecognitionListener l : listeners) {
            l.onResult(sn, result, type);
        }
    }

    @Override
    public void onVolume(int volume, int percent) {
        if (muted) {
            return;
        }
        for (RecognitionListener l : listeners) {
            // Listeners receive percent as the first argument and the raw volume as the second,
            // the reverse of this method's order.
            l.onVolume(percent, volume);
        }
    }

    @Override
    public void onPcmData(byte[] data, int offset, int length) {
        if (muted) {
            return;
        }
        for (RecognitionListener l : listeners) {
            l.onPcmData(data, offset, length);
        }
    }

    @Override
    public void onSessionEnd(String sn) {
        if (muted) {
            return;
        }
        for (RecognitionListener l : listeners) {
            l.onEnd(sn);
        }
    }

    @Override
    public void onEvent(String name, String params) {
    }

    /** Types: 0 normal, 16 long-speech success, 17 long-speech error or end, 32 cancel. */
    @Override
    public void onFinish(String sn, AsrResult result, int type) {
        if (muted) {
            return;
        }
        // If nluText is empty or not valid JSON, listeners get a null element but still receive
        // the raw nluText and wholeText.
        RecognitionError element = null;
        if (!TextUtils.isEmpty(nluText)) {
            try {
                element = new RecognitionError(new TextElement(new JSONObject(nluText)));
            } catch (JSONException e) {
                element = null;
            }
        }
        for (RecognitionListener l : listeners) {
            l.onFinish(sn, element, nluText, wholeText, result, type);
        }
    }

    @Override
    public void onExit() {
        // muted is cleared even when this exit is swallowed, so the next session's events flow
        // again without a new start.
        boolean wasMuted = muted;
        muted = false;
        if (wasMuted) {
            return;
        }
        for (RecognitionListener l : listeners) {
            l.onExit();
        }
    }
}
