/*
 * Runs one speech recognition session at a time through an event manager. start checks permissions
 * and the busy flag, registers a listener, adds log and debug entries to the caller's map, and
 * sends load and start commands. The listener turns engine events into SpeechListener callbacks
 * and records volumes and corpus numbers in RecognitionState. The running flag set by start is
 * cleared by asr.exit, or by asr.long-speech.finish in long speech; after that event the listener
 * publishes the lists and unregisters itself. cancel, stop, update and destroy only send commands,
 * and debug mode also writes logcat, PCM audio and results to files.
 */
package com.baidu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.MicrophoneInputStream;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link SpeechEngine} on top of the speech {@link EventManager}.
 */
public class SpeechRecognizer implements SpeechEngine {
    /**
     * True from just before startEngine until the engine reports exit (or long-speech finish);
     * start refuses a second session while set, and the listener unregisters once an event leaves
     * it false.
     */
    boolean running;
    /**
     * Created lazily by openMicrophone and set back to null by closeMicrophone only when close
     * succeeds.
     */
    MicrophoneInputStream microphone;
    /**
     * Set by start when vad.endpoint-timeout is 0; switches finish codes to 16/17, enables the
     * long-speech finish event and makes update ignore mode 1.
     */
    boolean longSpeech;
    /**
     * Created on asr.ready in debug mode and released on asr.exit; receives final results and
     * completed voiceprint text.
     */
    private TextLogWriter resultLog;
    /**
     * Created on asr.begin in debug mode, fed by asr.audio and released on asr.end.
     */
    private PcmFileWriter pcmWriter;
    private EventManager eventManager;
    /**
     * Voiceprint bytes buffered across chunks; reset to null on asr.ready and after each completed
     * text.
     */
    private List<Byte> pendingBytes;

    public SpeechRecognizer(final EventManager eventManager) {
        this.eventManager = eventManager;
        if (ServerConfig.getInstance().getContext() != null) {
            // The created manager is discarded; the call is made only for the work it does on
            // creation, and only when a context exists.
            EventManagerFactory.create(ServerConfig.getInstance().getContext(), "netInit");
        }
        final String logPath = ServerConfig.getInstance().getContext() != null
                && ServerConfig.getInstance().getContext().getExternalFilesDir("logcat") != null ?
                ServerConfig.getInstance().getContext().getExternalFilesDir("logcat").getAbsolutePath() :
                null;
        // Logcat capture happens only when debug mode or logging is enabled and an external files
        // directory is available; otherwise construction ends here.
        if (!ServerConfig.getInstance().isDebugMode() && !ServerConfig.getInstance().isLogEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        // Dumps the process logcat output into a file while debugging
        final ExecutorService logExecutor = Executors.newSingleThreadExecutor();
        // The task reads until the logcat pipe closes, so it can run for the life of the process;
        // shutdown right after submitting lets that single thread finish the task and then exit
        // instead of taking new work.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Process process = null;
                BufferedReader bufferedReader = null;
                BufferedWriter bufferedWriter = null;
                try {
                    // Going through sh lets the pipe to grep filter lines by this process id; any
                    // line containing the id string passes.
                    String command = "logcat -v time | grep " + android.os.Process.myPid();
                    process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // The timestamp suffix gives each constructed recognizer its own log file.
                    String logFilePath = logPath + "/voicelog_" + System.currentTimeMillis();
                    File file = new File(logFilePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    bufferedWriter = new BufferedWriter(new FileWriter(file));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        bufferedWriter.write(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (bufferedWriter != null) {
                            bufferedWriter.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }
                return null;
            }
        }.executeOnExecutor(logExecutor);
        logExecutor.shutdown();
    }

    @Override
    public synchronized AsrResult openMicrophone() {
        // A fresh result means success; the error codes below are set only when opening the stream
        // throws, and then microphone stays null.
        AsrResult result = new AsrResult();
        try {
            if (microphone == null) {
                microphone = new MicrophoneInputStream(16000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.mErrorCode = 1000;
            result.subErrorCode = 1000002;
        }
        return result;
    }

    @Override
    public synchronized AsrResult closeMicrophone() {
        // Always returns EMPTY, even when close throws; in that case the field keeps the old
        // stream.
        if (microphone != null) {
            try {
                microphone.close();
                microphone = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return AsrResult.EMPTY;
    }

    @Override
    public synchronized AsrResult start(Map<String, Object> params, final SpeechListener listener) {
        if (ServerConfig.getInstance().isDebugMode()) {
            Log.i("voicedebug", "start: " + new JSONObject(params).toString());
            Log.i("voicedebug", "start net work: " + Utility.getWifiOr2gOr3G(ServerConfig.getInstance().getContext()));
        }
        final String[] permissions;
        // Storage permission is required only when the config asks for it; audio recording is
        // always required.
        if (ServerConfig.getInstance().needsStoragePermission()) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        }
        // Permissions are checked before the busy flag, so missing permissions are reported even
        // while a session runs.
        if (!hasPermissions(permissions)) {
            AsrResult error = new AsrResult(1000, 1000006);
            return error;
        } else if (running) {
            AsrResult error = new AsrResult(1000, 1000004);
            return error;
        }
        EventListener eventListener = new EventListener() {
            // Session number kept between events: asr.sn sets it and asr.begin and asr.end pass it
            // to the listener.
            private String sn;

            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                JSONObject json;
                // Volume and audio events are left out of the debug log because they arrive for
                // every audio block.
                if (ServerConfig.getInstance().isDebugMode() &&
                        !"asr.volume".equals(name) && !"asr.audio".equals(name)) {
                    Log.i("voicedebug", "name: " + name + ", params: " + params);
                }
                try {
                    switch (name) {
                        case "asr.ready":
                            // Starting a session clears the shared volume and corpus lists and any
                            // half-built voiceprint text.
                            RecognitionState.volumes.clear();
                            RecognitionState.corpusNos.clear();
                            pendingBytes = null;
                            listener.onReady();
                            if (ServerConfig.getInstance().isDebugMode()) {
                                resultLog = new TextLogWriter(ServerConfig.getInstance().getContext());
                            }
                            break;
                        case "asr.sn":
                            sn = getSn(params);
                            break;
                        case "asr.begin":
                            listener.onSessionStart(sn);
                            if (ServerConfig.getInstance().isDebugMode()) {
                                pcmWriter = new PcmFileWriter(ServerConfig.getInstance().getContext(), "pcm_data", sn);
                            }
                            break;
                        case "asr.audio":
                            listener.onPcmData(data, offset, length);
                            if (ServerConfig.getInstance().isDebugMode() && pcmWriter != null) {
                                pcmWriter.write(data, offset, length);
                            }
                            break;
                        case "asr.volume":
                            int volume = getVolume(params);
                            int volumePercent = getVolumePercent(params);
                            RecognitionState.volumes.add(volumePercent);
                            listener.onVolume(volume, volumePercent);
                            break;
                        case "asr.end":
                            listener.onSessionEnd(sn);
                            if (pcmWriter != null) {
                                pcmWriter.release();
                                pcmWriter = null;
                            }
                            break;
                        case "asr.cancel":
                            // A cancel is reported as a finish with code 32 and an empty session
                            // number.
                            listener.onFinish("", AsrResult.EMPTY, 32);
                            break;
                        case "asr.finish":
                            AsrResult finishResult = parseResultError(params);
                            String finishSn = getOriginSnOrEmpty(params);
                            // In long speech the code is 16, or 17 when finishResult.isError() is
                            // true; other sessions always report 0.
                            if (longSpeech) {
                                int type = (finishResult != null && finishResult.isError()) ? 1 : 0;
                                listener.onFinish(finishSn, finishResult, type == 0 ? 16 : 17);
                            } else {
                                listener.onFinish(finishSn, finishResult, 0);
                            }
                            break;

                        case "asr.partial":
                            json = new JSONObject(params);
                            // Each result_type maps to a fixed onResult code from 0 to 4; unknown
                            // types are ignored.
                            switch (getResultType(json)) {
                                case "partial_result":
                                    recordCorpusNo(json);
                                    listener.onResult(getOriginSn(json), getFirstResult(json), 0);
                                    break;
                                case "final_result":
                                    recordCorpusNo(json);
                                    listener.onResult(getOriginSn(json), getFirstResult(json), 1);
                                    if (resultLog != null) {
                                        resultLog.write(params);
                                    }
                                    break;
                                case "nlu_result":
                                    // NLU and third-party results carry their text in the binary
                                    // payload, not in params, and have no session number.
                                    listener.onResult("", decodeUtf8(data, offset, length), 2);
                                    break;
                                case "third_result":
                                    listener.onResult("", extractTextPayload(data, offset, length), 3);
                                    break;
                                case "voiceprint_result":
                                    // Voiceprint text may span several events; only the event that
                                    // completes it reaches the listener.
                                    String result = accumulateChunk(data, offset, length);
                                    if (!TextUtils.isEmpty(result)) {
                                        listener.onResult("", result, 4);
                                    }
                                    break;
                                default:
                            }
                            break;
                        case "asr.exit":
                            running = false;
                            listener.onExit();
                            if (resultLog != null) {
                                resultLog.release();
                                resultLog = null;
                            }
                            break;
                        case "asr.long-speech.finish":
                            if (longSpeech) {
                                running = false;
                                listener.onFinish("", AsrResult.EMPTY, 17);
                            }
                            break;
                        default:
                            listener.onEvent(name, params);
                            break;
                    }
                } catch (JSONException e) {
                    if (ServerConfig.getInstance().isDebugMode()) {
                        Log.i("voicedebug", "Json e : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Checked after every event, so the event that clears running is the last one
                // handled: the lists are published to RecognitionState and this listener is
                // removed.
                if (!running) {
                    RecognitionState.completedCorpusNos = RecognitionState.corpusNos;
                    RecognitionState.volumeList = RecognitionState.volumes;
                    eventManager.unregisterListener(this);
                }
            }
        };
        // Registered before any command is sent so the first engine events are not missed.
        eventManager.registerListener(eventListener);
        boolean useOward = false;
        if (ServerConfig.getInstance().isDebugMode()) {
            // Engine log level is 6 in debug mode and 0 otherwise, passed as a byte.
            params.put("log_level", (byte) 6);
            File filesDir = ServerConfig.getInstance().getContext().getFilesDir();
            File debugDir = new File(filesDir.getAbsolutePath());
            if (!debugDir.exists()) {
                debugDir.mkdirs();
            }
            // Debug mode expects params to hold decoder-server.glb; its string value names the
            // output file inside the app's files directory.
            File outFile = new File(debugDir, params.get("decoder-server.glb").toString());
            params.put("outfile", outFile.getAbsolutePath());
            params.put("accept-audio-data", true);
        } else {
            params.put("log_level", (byte) 0);
        }
        try {
            // A missing key leaves the flag false. Example: decoder 2 and vad.endpoint-timeout 0
            // give useOward true and longSpeech true. A non-Integer value throws
            // ClassCastException, which undoes the registration and flags and is rethrown as
            // IllegalArgumentException.
            useOward = params.containsKey("decoder") && ((Integer) params.get("decoder")) != 0;
            longSpeech = params.containsKey("vad.endpoint-timeout") && ((Integer) params.get("vad.endpoint-timeout")) == 0;
            running = true;
            startEngine(useOward, params);
        } catch (ClassCastException e) {
            eventManager.unregisterListener(eventListener);
            longSpeech = false;
            running = false;
            throw new IllegalArgumentException("map must contains \"decoder\" with int value and \"vad.endpoint-timeout\" with int value");
        }
        return AsrResult.EMPTY;
    }

    @Override
    public synchronized void cancel() {
        if (ServerConfig.getInstance().isDebugMode()) {
            Log.i("voicedebug", "cancel");
        }
        eventManager.send("asr.cancel", new JSONObject().toString(), null, 0, 0);
    }

    @Override
    public synchronized void stop() {
        if (ServerConfig.getInstance().isDebugMode()) {
            Log.i("voicedebug", "stop");
        }
        eventManager.send("asr.stop", new JSONObject().toString(), null, 0, 0);
    }

    @Override
    public void update(int mode) {
        if (ServerConfig.getInstance().isDebugMode()) {
            Log.i("voicedebug", "update");
        }
        if (mode == 1 && !longSpeech) {
            JSONObject json = new JSONObject();
            try {
                json.put("vad_enable_long_press.bool", true);
                eventManager.send("asr.config", json.toString(), null, 0, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void destroy() {
        if (ServerConfig.getInstance().isDebugMode()) {
            Log.i("voicedebug", "destroy");
        }
        eventManager.send("asr.kws.unload", new JSONObject().toString(), null, 0, 0);
    }

    private boolean hasPermissions(String[] permissions) {
        // Before Android 6.0 permissions are granted at install, so no runtime check is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty or null array counts as not permitted.
        if (permissions == null || permissions.length <= 0) {
            return false;
        }
        boolean result = true;
        // Every permission is checked without stopping early; one denial makes the result false.
        for (int i = 0; i < permissions.length; ++i) {
            int ret = ResourceDrawables.checkPermission(ServerConfig.getInstance().getContext(), permissions[i]);
            result &= (ret == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    private void startEngine(boolean useOword, Map params) {
        if (ServerConfig.getInstance().isDebugMode()) {
            Log.i("voicedebug", "innerStart");
        }
        // Turns the speech library's log level to 0 whenever logging is enabled, in addition to
        // the map's log_level.
        if (ServerConfig.getInstance().isLogEnabled()) {
            LogUtil.setLogLevel(0);
        }
        JSONObject json = new JSONObject(params);
        // With a nonzero decoder the wake-word model is loaded before the start command; both
        // receive the same JSON built from params.
        if (useOword) {
            // 加载唤醒词
            eventManager.send("asr.kws.load", json.toString(), null, 0, 0);
        }
        eventManager.send("asr.start", json.toString(), null, 0, 0);
    }

    private String getSn(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        return json.getString("sn");
    }

    private int getVolume(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        return json.getInt("volume");
    }

    private int getVolumePercent(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        return json.getInt("volume-percent");
    }

    /**
     * error is required; sub_error defaults to 0. Example: {"error":7} gives codes 7 and 0.
     */
    private AsrResult parseResultError(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        AsrResult result = new AsrResult();
        result.mErrorCode = json.getInt("error");
        if (json.has("sub_error")) {
            result.subErrorCode = json.getInt("sub_error");
        } else {
            result.subErrorCode = 0;
        }
        return result;
    }

    /**
     * Returns an empty string when origin_result is absent, and optString also gives an empty
     * string when sn is missing.
     */
    private String getOriginSnOrEmpty(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        return json.has("origin_result") ? json.getJSONObject("origin_result").optString("sn") : "";
    }

    private String getOriginSn(JSONObject json) throws JSONException {
        return json.getJSONObject("origin_result").optString("sn");
    }

    /**
     * corpusNos keeps each number once in arrival order, while lastCorpusNo follows every result.
     * Example: a, a, b gives the list [a, b] and last b.
     */
    private void recordCorpusNo(JSONObject json) throws JSONException {
        JSONObject originJson = json.getJSONObject("origin_result");
        if (originJson != null) {
            String corpusNo = originJson.optString("corpus_no");
            if (!RecognitionState.corpusNos.contains(corpusNo)) {
                RecognitionState.corpusNos.add(corpusNo);
            }
            RecognitionState.lastCorpusNo = corpusNo;
        }
    }

    private String getResultType(JSONObject json) throws JSONException {
        return json.getString("result_type");
    }

    /**
     * Returns the first hypothesis, or null when the array is empty.
     */
    private String getFirstResult(JSONObject json) throws JSONException {
        JSONArray resultArray = json.getJSONArray("results_recognition");
        if (resultArray != null && resultArray.length() > 0) {
            return resultArray.getString(0);
        }
        return null;
    }

    private String decodeUtf8(byte[] data, int offset, int length) {
        // Uses the platform default charset, which is UTF-8 on Android.
        return new String(data, offset, length);
    }

    // Skips a 12-byte header in front of the text
    private String extractTextPayload(byte[] data, int offset, int length) {
        // Inputs of 65536 bytes or more are rejected with null.
        if (data.length >= 65536 || length >= 65536) {
            return null;
        }
        // Example: offset 0 and length 20 yield bytes 12 to 19 as text; a length of 12 or less
        // returns null.
        int textLength = length - 12;
        int textOffset = offset + 12;
        if (textLength <= 0) {
            return null;
        }
        return new String(data, textOffset, textLength);
    }

    // Collects chunk bytes after the first marker byte until a chunk marked '1' completes the text
    private String accumulateChunk(byte[] data, int offset, int length) {
        // Reads the whole data array from index 0, with data[0] as the marker; an empty array
        // returns null and the caller skips it.
        if (data.length < 1) {
            return null;
        }
        if (pendingBytes == null) {
            pendingBytes = new ArrayList<>();
        }
        byte marker = data[0];
        // Example: a chunk whose first byte is not the '1' marker followed by the bytes of "ab"
        // returns null and buffers "ab"; a next chunk of '1' followed by "c" returns "abc" and
        // clears the buffer.
        for (int i = 1; i < data.length; i++) {
            pendingBytes.add(data[i]);
        }
        if (49 == marker) {
            Byte[] all = pendingBytes.toArray(new Byte[0]);
            byte[] bytes = new byte[all.length];
            int index = 0;
            for (byte b : all) {
                bytes[index++] = b;
            }
            String result = new String(bytes, 0, bytes.length);
            pendingBytes = null;
            if (ServerConfig.getInstance().isDebugMode()) {
                Log.i("voicedebug", result);
            }
            if (resultLog != null) {
                resultLog.write(result);
            }
            return result;
        }
        return null;
    }
}
