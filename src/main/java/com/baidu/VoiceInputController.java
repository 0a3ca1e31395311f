/*
 * Runs one voice-input session at a time for the input method and turns recognizer callbacks into
 * composing or committed text in the current InputConnection. A static recognizer is created once
 * and shared by every instance. Each instance queues its steps as what-codes on a main-looper
 * Handler. startVoice and waitForReadyThenStart post message 0, and startRecognition then builds
 * an AsrSessionConfig through createSession, resolveRecognizeMode and resolveAudioSource before
 * starting the engine. stopVoice stops the engine and arms a timeout (message 4) and possibly a
 * network probe (message 5). onResult shows partial text, and onFinish picks error display, commit
 * or clearing, sharing resultText, parsedText, fullText and session. handleTouch drives the same
 * calls as press-to-talk, and three popups share the one popupWindow slot.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.voicerecognize.LanguageChangedView;
import com.baidu.input.ime.voicerecognize.NetCheckActivity;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.Base64Encoder;
import com.baidu.util.ImeCommonParam;
import com.baidu.util.MiVibrateUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInputController implements RecognitionListener {
    /**
     * Shared by every controller and created only by the first constructor; startRecognition makes
     * sure the starting controller is the only VoiceInputController among its listeners.
     */
    protected static VoiceRecognizer engine;

    /**
     * Set true by showComposingText once non-empty text is shown; cleared by startRecognition,
     * reset and onFinish().
     */
    protected boolean hasResult = false;

    /**
     * Latest recognized text. onResult replaces it, and a semantic parsed_text in onFinish
     * overrides it. It is reset to "" at each start, so the checks in hasShortCommandText and
     * hasCommandText always get a string.
     */
    protected CharSequence resultText;
    protected CandidatePresenter ui;

    /**
     * Mirrors resultText until a final result is committed through onVoiceCommit; it is then
     * nulled, so that commit and its log happen once per result.
     */
    protected CharSequence parsedText;

    /**
     * Concatenation of resultText at each onFinish call of the session, e.g. "" then "ab" gives
     * "ab"; reset to "" at start and reported when the text is committed.
     */
    protected CharSequence fullText;
    /**
     * Last value given to setMode; commitIfNeeded compares it to 1.
     */
    private byte mode;
    /**
     * Same value as mode widened to int; sent with statistics and to ui.onRecordTimeout.
     */
    private int inputType;
    /**
     * Set by message 6, cleared at each start, and passed to ui.onRecognitionFinished.
     */
    private boolean stopRequested;
    /**
     * One character on each side of the cursor, read when a session starts; passed with every
     * voice commit.
     */
    private CharSequence textAfterCursor;
    private CharSequence textBeforeCursor;

    /**
     * Volatile because the probe thread in checkNetwork writes it while onRecognitionTimeout reads
     * it on the main thread; startRecognition sets it true.
     */
    private volatile boolean networkAvailable;

    /**
     * One slot for the net-check, mic-error and language popups: each show method returns early
     * while a popup is showing, and the handlers null it after dismissing.
     */
    protected AnchorPopupWindow popupWindow;

    /**
     * Bound to the main looper, so queued steps run on the UI thread whoever posts them;
     * processMessage maps each what-code to a step.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    };

    /**
     * Rebuilt by createSession for every start; it is null until the first start, hence the null
     * checks before getSn.
     */
    protected AsrSessionConfig session;

    /**
     * Each shared static is set up only when still null, so later instances reuse the event
     * buffer, recognizer and message strings. The recognizer gets this first instance as its
     * listener.
     */
    public VoiceInputController() {
        if (AppContext.cliHolderX == null) {
            AppContext.cliHolderX = new EventLogBuffer((byte) 1);
            AppContext.cliHolderX.init();
        }

        if (engine == null) {
            engine = new Recognizer(this, RecognizerFactory.createInitConfig(AppContext.getContext()));
        }

        if (CloudStrings.apList == null) {
            CloudStrings.apList = AppContext.imeService.getResources().getStringArray(R.array.VOICEMSG);
        }
    }
    /**
     * Codes: 0 start, 1 clear core flag 2494, 2 destroy the engine, 4 recognition timeout, 5
     * network probe, 6 stop request. Any other code is ignored.
     */
    protected void processMessage(Message msg) {
        switch (msg.what) {
            case 0:
                startRecognition();
                break;
            case 1:
                AppContext.coreSettings.setFlag(2494, false);
                break;
            case 2:
                engine.destroy();
                break;
            case 4:
                onRecognitionTimeout();
                break;
            case 5:
                checkNetwork();
                break;
            case 6:
                onStopRequested();
                break;
        }

    }

    /**
     * Must be called before starting: most methods dereference ui without a null check,
     * handleTouch being the exception.
     */
    public void setUi(CandidatePresenter ui) {
        this.ui = ui;
    }



    public void setIsUsingOfflineVoice(boolean usingOfflineVoice) {
        ui.setIsUsingOfflineVoice(usingOfflineVoice);
    }


    /**
     * Without the record-audio permission, the permission is requested and nothing else runs,
     * unless mode is 3 and the service is in its tiny voice float candidate state. An error status
     * from checkStatus is routed through onFinish with lastResultCode 0, so it reaches
     * onErrorCode.
     */
    public void checkLicenseAndState() {
        if (!PermissionUtil.hasRecordAudioPermission() &&
                (InputModeState.getMode() != 3 ||
                        AppContext.imeService.getCurentState() != AppContext.imeService.getTinyVoiceFloatCandState())) {
            PermissionUtil.requestRecordAudio(null);
            return;
        }

        ((Recognizer) engine).applyConfig(RecognizerFactory.createStartConfig(AppContext.getContext()));
        AsrResult asrResult = engine.checkStatus();
        if (asrResult.isError() &&
                AppContext.imeService.getCurentState() != AppContext.imeService.getTinyVoiceFloatCandState()) {
            onFinish(null, null, null, null, asrResult, 0);
        }

        // The license file is copied only when missing from the private files path that
        // createSession later passes to the session.
        if (!new File(PathManager.getInstance().getPrivateFilesPath("license-android-easr-ime.dat")).exists()) {
            AsrConfig.copyLicenseFile();
        }

        if (InputModeState.getMode() != 8) {
            AsrConfig.reportStatistics(new VoiceStatEvent.Builder(8).build());
        }
    }

    /**
     * Stops listening and keeps the composing text as typed before tearing down.
     */
    public void reset() {
        engine.stopListening();
        finishComposingText();
        hasResult = false;
        // The queue is emptied before posting, so message 1 (after 2 s) and message 2 (next loop
        // pass) survive. The destroy of message 2 therefore runs after the synchronous release
        // below.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 2000);
        handler.sendEmptyMessage(2);


        if (popupWindow != null && popupWindow.isShowing()) {
            // The popup is dismissed and dropped only while its view is attached to a window;
            // otherwise the slot keeps it.
            if (ViewUtils.isAttached(popupWindow.getContentView())) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        if (DictCleaner.getInstance().isTranslateMode()) {
            DictCleaner.getInstance().finishTranslate();
        }
        engine.release();

        AsrConfig.reportStatistics(new VoiceStatEvent.Builder(9).build());
    }

    /**
     * Drops a start still queued by waitForReadyThenStart, so a cancel before the 17 ms delay
     * means the session never starts.
     */
    public void cancel() {
        handler.removeMessages(0);
        cancelRecognition(false);
    }

    /**
     * With clearComposing true the partial text is erased. The pending timeout, network-probe and
     * stop messages are removed so they cannot fire on a cancelled session.
     */
    public void cancelRecognition(boolean clearComposing) {
        if (clearComposing) {
            clearComposingText();
        }
        engine.cancel();
        handler.removeMessages(5);
        handler.removeMessages(4);
        handler.removeMessages(6);
        if (DictCleaner.getInstance().isTranslateMode()) {
            DictCleaner.getInstance().cancelTranslate();
        }
        if (!AsrConfig.isOfflineRecognitionUsed()) {
            setIsUsingOfflineVoice(false);
        }
        AsrConfig.reportStatistics(new VoiceStatEvent.Builder(2)
                .setInputType(inputType).setSn(session != null ? session.getSn() : null).build());

    }

    /**
     * The 300 ms vibration needs the setting and a keymap view; setMode(1) then sets both mode and
     * inputType to 1.
     */
    public void startVoice() {
        if (ImeSettings.vibrateEnabled
                && AppContext.imeService != null && AppContext.imeService.getKeymapViewManager() != null) {
            MiVibrateUtil.vibrate(AppContext.imeService.getKeymapViewManager().getKeymapView(), 300);
        }

        setMode((byte) 1);

    }

    /**
     * Removes a pending start, so a stop that comes within the 17 ms start delay keeps recognition
     * from starting at all.
     */
    public void stopVoice(boolean vibraterate) {
        handler.removeMessages(0);

        handler.removeMessages(6);
        if (vibraterate) {
            vibrateFeedback();
        }
        engine.stop();

        // The two branches cover every stateByteG value, so a timeout is always queued: 3 or more
        // gives 10 s, e.g. 1 gives 15 s.
        long timeout = 0;
        if (AppContext.stateByteG >= 3) {
            timeout = 10000;
        } else if (AppContext.stateByteG <= 2) {
            timeout = 15000;
        }

        if (timeout > 0) {
            Message message = Message.obtain();
            message.what = 4;
            handler.sendMessageDelayed(message, timeout);
        }

        // For stateByteG from 1 to 3 on two device brands matched by Build.BRAND, a probe runs
        // after 5 s. This refreshes networkAvailable before the 10 or 15 s timeout reads it.
        if (AppContext.stateByteG <= 3 && AppContext.stateByteG > 0 &&
                (Build.BRAND.equalsIgnoreCase("OPPO") || Build.BRAND.equalsIgnoreCase("VIVO"))) {
            Message message = Message.obtain();
            message.what = 5;
            handler.sendMessageDelayed(message, 5000);
        }

        AsrConfig.reportStatistics(new VoiceStatEvent.Builder(1)
                .setSn(session != null ? session.getSn() : null).build());
    }
    /**
     * If whitelist rules are loaded, the start is posted now; otherwise it is posted when loading
     * calls back. Either way message 0 comes 17 ms later, and the start is posted whatever Boolean
     * the load reports.
     */
    public void waitForReadyThenStart() {
        WhitelistRuleStore.getInstance();
        if (WhitelistRuleStore.isLoaded()) {
            handler.sendEmptyMessageDelayed(0, 17);
        } else {
            WhitelistRuleStore.getInstance().load(new ResultCallback() {
                @Override
                public void onCallback(Object args) {
                    onLoaded((Boolean) args);
                }

                public void onLoaded(Boolean b) {
                    handler.sendEmptyMessageDelayed(0, 17);
                }
            });
        }
    }

    /**
     * Only this one action code clears the composing text; every other code is ignored.
     */
    public void onKeyAction(int action) {
        if (action == 983080) {
            clearComposingText();
        }
    }

    /**
     * The engine is cancelled, but the text so far is kept (translation finished, or composing
     * text fixed). The failure then goes through onFinish as type 1000, which onErrorCode sends to
     * ui.showError.
     */
    private void onRecognitionTimeout() {
        engine.cancel();

        if (DictCleaner.getInstance().isTranslateMode()) {
            DictCleaner.getInstance().finishTranslate();
        } else {
            finishComposingText();
        }

        // 1000003 by default; 1000004 only when the last probe timed out. A probe that failed any
        // other way leaves the flag as it was.
        int networkWarningCode = 1000003;
        if (!networkAvailable) {
            networkWarningCode = 1000004;
        }

        onFinish(null, null, null, null,
                new AsrResult(1000, networkWarningCode), 0);
    }

    /**
     * The probe runs on its own thread so the main looper never blocks on the network; connect and
     * read timeouts are 2 s each.
     */
    private void checkNetwork() {

        // Probes connectivity; only a timeout marks the network as unavailable.
        new Thread(new Runnable() {

            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL("https://www.baidu.com").openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(2000);
                    connection.setReadTimeout(2000);
                    // Reading the response code forces the request; any code, even an error
                    // status, counts as reachable.
                    connection.getResponseCode();

                    networkAvailable = true;
                } catch (SocketTimeoutException e) {
                    networkAvailable = false;
                } catch (IOException e) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * Message 6 is queued 50 s after a start when ASR is disabled; the flag travels to
     * ui.onRecognitionFinished.
     */
    private void onStopRequested() {
        stopRequested = true;

        ui.onRecordTimeout(inputType);
    }

    protected void startRecognition() {
        // Per-session state is reset first, so text from the previous session is never committed
        // again.
        hasResult = false;
        fullText = parsedText = resultText = "";

        networkAvailable = true;

        int candidateMode = ui.getDisplayMode();
        ImeService ime = AppContext.imeService;
        // When the display mode is 0 and the last shown error was 1000002, nothing starts and the
        // results above stay cleared.
        if (candidateMode == 0
                && ui.getLastErrorCode() == 1000002) {
            return;
        }

        NetworkHelper.checkNetworkState(ime);
        // With stateByteB 0 and ASR enabled, error 1000001 is shown instead of starting.
        if (AppContext.stateByteB == 0 && AsrConfig.isAsrEnabled()) {
            ui.showError(1000001);
            return;
        }
        // cancelRecognition(true) runs before the listener swap, so the previous session's text
        // and timers are cleared first.
        if (!engine.getListeners().contains(this)) {
            cancelRecognition(true);
            // Only the controller that starts the session hears it: one attached before (another
            // voice panel's, or one of an earlier service) is detached.
            for (RecognitionListener listener : engine.getListeners()) {
                if (listener instanceof VoiceInputController) {
                    engine.removeListener(listener);
                }
            }
            engine.addListener(this);
        }
        boolean permissionGranted = PermissionUtil.hasRecordAudioPermission();
        if (!permissionGranted) {
            PermissionUtil.requestRecordAudio(null);
            return;
        }

        // A fresh session and sn are built each start; recognize mode 1 selects the offline
        // indicator, any other mode clears it.
        session = createSession();
        if (session.getRecognizeMode() == 1) {
            setIsUsingOfflineVoice(true);
        } else {
            setIsUsingOfflineVoice(false);
        }

        // Fixes text already composing in the editor, so the first recognized text does not
        // overwrite it.
        AppContext.imeService.getCurrentInputConnection().finishComposingText();

        String sn = session != null ? session.getSn() : null;
        DictCleaner.getInstance().startSession(session.getLanguageConfig(), sn);
        ui.setSessionSn(sn);
        // Key 26 stores the start time; key 28 is set true outside modes 4, 6 and 10. Both are
        // written by the single apply.
        PrefsHolder.prefs.putLong(26, System.currentTimeMillis());
        if (InputModeState.getMode() != 4
                && InputModeState.getMode() != 6
                && InputModeState.getMode() != 10) {
            PrefsHolder.prefs.putBoolean(28, true);
        }
        PrefsHolder.prefs.apply();
        if (AppContext.imeService != null) {
            InputConnection ic = AppContext.imeService.getCurrentInputConnection();
            if (ic != null) {
                textBeforeCursor = AsyncTextReader.getInstance().getTextBeforeCursor(1, 0);
                textAfterCursor = AsyncTextReader.getInstance().getTextAfterCursor(1, 0);
                VoiceContextRecorder.recordStart(session.getPid(), session.getSn(), textAfterCursor, textBeforeCursor);
            }
        }

        // Display modes 0 and 6 always start the engine. Other modes start it only when stateByteB
        // is 0, ui is not busy and the language is the default, or when the mode is 5. For
        // example, mode 3 with ui busy starts no engine, yet the code below still runs.
        if (candidateMode != 0
                && candidateMode != 6) {
            if (AppContext.stateByteB == 0 && !ui.isBusy() && DictCleaner.getInstance().isDefaultLanguage()) {
                engine.start(session);
            } else if (candidateMode == 5) {
                engine.start(session);
            }
        } else {
            engine.start(session);
        }
        if (AppContext.imeService != null && AppContext.imeService.getCurrentInputConnection() != null) {
            StringBuilder sb = new StringBuilder();
            InputConnection ic = AppContext.imeService.getCurrentInputConnection();
            final CharSequence beforeCursor = AsyncTextReader.getInstance().getTextBeforeCursor(1, 0);
            final CharSequence afterCursor = AsyncTextReader.getInstance().getTextAfterCursor(1, 0);
            // The log string puts the text after the cursor first, as "|after|before".
            sb.append("|").append(afterCursor).append("|").append(beforeCursor);
            Dispatcher.get(ImeLogEvent.class).log((byte) 40, (byte) 18, sb.toString());
        }

        // Only with ASR disabled does the 50 s stop request (message 6) get queued.
        stopRequested = false;
        if (!AsrConfig.isAsrEnabled()) {
            handler.sendEmptyMessageDelayed(6, 50000);
        }

        AsrConfig.reportStatistics(new VoiceStatEvent.Builder(0)
                .setSceneType(session.getSceneType())
                .setSn(session != null ? session.getSn() : null).build());
    }

    /**
     * Builds the per-session configuration from a random UUID sn, a snapshot of the editor text
     * and the whitelist rule matched for the current editor options, input type and package. The
     * rule's pid and key are copied, and the pid also selects extra params.
     */
    private AsrSessionConfig createSession() {
        AsrSessionConfig session = new AsrSessionConfig();
        session.setSn(UUID.randomUUID().toString());
        session.setExtractedText(getExtractedText());
        boolean asrEnabled = AsrConfig.isAsrEnabled();
        session.setLongVoice(asrEnabled);

        WhitelistRuleStore.WhitelistRule info = WhitelistRuleStore.getInstance().queryRule(AppContext.imeService.editorOptions,
                ImeEnv.getInputType(), AppContext.getEditorPackage());
        session.setPidAndKey(info.getPid(), info.getKey());
        session.setProcessMode(resolveAudioSource());

        session.setRecognizeMode(resolveRecognizeMode());

        session.setLicensePath(PathManager.getInstance().getPrivateFilesPath("license-android-easr-ime.dat"));

        session.setResourcePath(OfflineVoiceManager.getInstance().getS5Path());
        Map<String, Object> params = new HashMap<>();
        // pid 597 adds audio_compression_type 3.
        if (info.getPid() == 597) {
            params.put("audio_compression_type", 3);
        }
        params.put("asr_library_custom_path", OfflineVoiceManager.getInstance().getSoPath());
        try {
            // The realtime log joins five values with "&"; if JSON building throws, the param is
            // simply left out.
            String log = "INPUT" + "&" + AppContext.cachedKeyG + "&" + AppContext.cachedValueH + "&" + InputModeState.getMode() + "&" + AppContext.getClientName();
            JSONObject jsonData = new JSONObject();
            jsonData.put("realtime-log", log);
            params.put("realtime-data", jsonData.toString());
        } catch (JSONException e) {
        }

        try {
            // pid 598 adds Base64-encoded user data under decoder-server.pam. It is added only
            // when the wrapping JSON is at most 20 * 1024 = 20480 characters.
            if (info.getPid() == 598) {
                JSONObject jsonData = new JSONObject();
                JSONObject user = new JSONObject();
                String UA = "Android;" + android.os.Build.VERSION.RELEASE + ";" + AppContext.cachedValueH
                        + ";" + Build.BRAND + "-" + Build.MODEL;
                user.put("cuid", ImeCommonParam.getCUID(AppContext.getContext()));
                user.put("ClientApp", AppContext.getClientName());
                user.put("UserAgent", UA);

                jsonData.put("data_info", Base64Encoder.B64Encode(user.toString(), "UTF-8"));
                if (jsonData.toString().length() <= 20 * 1024)
                    params.put("decoder-server.pam", jsonData.toString());
            }
        } catch (JSONException e) {
        }
        session.setParams(params);

        return session;
    }

    /**
     * Returns 0, 1 or 2. With ASR off, the default language, the offline package installed and bit
     * 2 of the CPU features set, stateByteG picks the mode: 0 gives 1, 1 to 3 give 1 or 2 by core
     * flag 2481, anything else gives 2. Every other path gives 2 for non-zero stateByteG and 0 for
     * zero. Example: features 6, stateByteG 2, flag off gives 2.
     */
    private int resolveRecognizeMode() {
        NetworkHelper.updateNetworkState(AppContext.getContext());
        DictCleaner dictCleaner = DictCleaner.getInstance();
        boolean asrEnabled = AsrConfig.isAsrEnabled();
        int mode = 0;
        if (!asrEnabled && dictCleaner.isDefaultLanguage()) {
            int cpuFeatures = AsrConfig.getCpuFeatures();
            if (OfflineVoiceManager.getInstance().isInstalled()) {
                int cpuSupport = cpuFeatures & 2;
                if (cpuSupport != 0) {
                    if (OfflineVoiceManager.getInstance().isInstalled() && cpuSupport != 0) {
                        int currentState = AppContext.stateByteG;
                        if (currentState == 0) {
                            mode = 1;
                        } else if (currentState > 0 && currentState < 4) {
                            if (AppContext.coreSettings.getFlag(2481)) {
                                mode = 1;
                            } else {
                                mode = 2;
                            }
                        } else {
                            mode = 2;
                        }
                    }
                    return mode;
                }
            }
            if (AppContext.stateByteG != 0) {
                mode = 2;
            }
        } else if (AppContext.stateByteG != 0) {
            mode = 2;
        }

        return mode;
    }

    /**
     * Picks the session's process mode: 1 when the field is not a regular text field, 2 when
     * translation is needed, otherwise the stored preference. A preference of 2 becomes 0 while
     * ASR is enabled.
     */
    private int resolveAudioSource() {
        byte result = AppPrefValues.voiceProcessMode;

        // 0xff0 and 0xff are Android's InputType variation mask and EditorInfo action mask.
        int variation = ImeEnv.getInputType() & 0xff0;
        int editorAction = AppContext.imeService.editorOptions & 0xff;

        boolean regularField;
        if (!VoicePunctuationBlacklist.getInstance().isAllowed()) {
            regularField = false;
        } else if ((AppContext.imeService.editorOptions & 0x60000000) != 0) {
            regularField = true;
        } else if ((ImeEnv.getInputType() & 0x20000) != 0 && AppContext.imeService.editorOptions != 5) {
            regularField = true;
        } else {
            // URL, e-mail, password, name and address fields and go/search/done actions select mode 1
            regularField = variation != 16 && variation != 208 && variation != 224 && variation != 32
                    && variation != 128 && variation != 96 && variation != 112 && variation != 144
                    && editorAction != 3 && editorAction != 2 && editorAction != 6;
        }

        // Example: preference 2, a regular field, no translation and ASR enabled give 0.
        if (!regularField) {
            result = 1;
        } else if (DictCleaner.getInstance().needsTranslation()) {
            result = 2;
        } else if (result == 2 && AsrConfig.isAsrEnabled()) {
            result = 0;
        }
        return result;
    }

    /**
     * Pushes the mode to the shared engine, mirrors it into inputType and counts a statistic only
     * for 0 and 1.
     */
    public void setMode(byte mode) {
        this.mode = mode;
        engine.update(mode);
        inputType = mode;
        if (mode == 0) {
            StatisticsManager.getInstance().count(520);
        } else if (mode == 1) {
            StatisticsManager.getInstance().count(522);
        }
    }

    /**
     * Two 30 ms pulses with the calling thread asleep for 70 ms between them; an interrupt just
     * skips the rest of the wait.
     */
    private void vibrateFeedback() {
        if (AppContext.imeService != null && AppContext.imeService.getKeymapViewManager() != null) {
            MiVibrateUtil.vibrate(AppContext.imeService.getKeymapViewManager().getKeymapView(), 30);
        }
        try {
            Thread.sleep(70);
        } catch (InterruptedException e) {
        }
        if (AppContext.imeService != null && AppContext.imeService.getKeymapViewManager() != null) {
            MiVibrateUtil.vibrate(AppContext.imeService.getKeymapViewManager().getKeymapView(), 30);
        }
    }

    /**
     * Counts a statistic per key group only when withBT is false; unlisted codes count nothing.
     */
    public void reportKeyStat(boolean withBT, int kc) {
        if (!withBT) {
            switch (kc) {
                case 12290:
                case 65292:
                    StatisticsManager.getInstance().count(476);
                    break;
                case 983056:
                    StatisticsManager.getInstance().count(474);
                    break;
                case 983080:
                case 983076:
                    StatisticsManager.getInstance().count(478);
                    break;
                case 983079:
                    StatisticsManager.getInstance().count(480);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns without showing when a popup is up or the keyboard view has no window token, since
     * PopupWindow needs an attached anchor. Both buttons dismiss and free the slot; OK first opens
     * the network check activity.
     */
    public void showNetCheckDialog() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        if (AppContext.imeService.softKeyboardView == null || AppContext.imeService.softKeyboardView.getView().getWindowToken() == null) {
            return;
        }
        Context ascent = AppContext.imeService.softKeyboardView.getView().getContext();
        RelativeLayout body = new RelativeLayout(ascent);
        popupWindow = new AnchorPopupWindow(body);
        View.inflate(ascent, R.layout.panel_net_check_dialog, body);
        TextView tvCancel = body.findViewById(R.id.tv_cancel);
        TextView tvSure = body.findViewById(R.id.tv_ok);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.imeService, NetCheckActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);

                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        popupWindow.setWidth(AppContext.screenWidth);
        popupWindow.setHeight(AppContext.screenHeight);
        popupWindow.showAtLocation(AppContext.imeService.softKeyboardView.getView(), Gravity.NO_GRAVITY,
                AppContext.screenWidth, AppContext.screenHeight);
    }

    /**
     * Same guards and full-screen sizing as the net-check dialog. The view named btnCancel is the
     * title view and receives the title text. OK calls reset, which dismisses the popup only while
     * its view is attached.
     */
    public void showMicErrorDialog() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        if (AppContext.imeService.softKeyboardView == null || AppContext.imeService.softKeyboardView.getView().getWindowToken() == null) {
            return;
        }

        Context context = AppContext.imeService.softKeyboardView.getView().getContext();

        RelativeLayout body = new RelativeLayout(context);
        popupWindow = new AnchorPopupWindow(body);
        View.inflate(context, R.layout.voice_open_mic_error_dialog, body);
        TextView btnCancel = body.findViewById(R.id.tv_title);
        TextView contentTextView = body.findViewById(R.id.tv_content);
        TextView btnOk = body.findViewById(R.id.tv_bottom);
        if (ThemeColors.isBlackSkinAvailable()) {
            btnOk.setBackgroundResource(ThemeColors.getThemedResource(29));

        }
        if (RomUtil.isAtLeastM()) {
            btnCancel.setText(R.string.voice_open_mic_error_dialog_title_for_M_post);
            contentTextView.setText(R.string.voice_open_mic_error_dialog_content_for_M_post);

        } else {
            // Before Android M the content gets a clickable, coloured span over the settings
            // phrase. For example, with the phrase at index 4 and 8 characters long, the span
            // covers [4, 12). The span opens app settings and closes the popup.
            Resources resources = AppContext.getContext().getResources();
            SpannableString spannableString = new SpannableString(resources
                    .getString(R.string.voice_open_mic_error_dialog_content_for_L_pre));
            String settingStr = resources.getString(R.string.voice_open_mic_error_dialog_content_for_L_pre_setting);

            int fromIndex = resources.getString(R.string.voice_open_mic_error_dialog_content_for_L_pre).indexOf(settingStr);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PermissionUtil.openAppSettings();
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }, fromIndex, settingStr.length() + fromIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(
                    ResourceDrawables.getColor(AppContext.getContext(), R.color.voice_dialog_blue)), fromIndex,
                    settingStr.length() + fromIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnCancel.setText(R.string.voice_open_mic_error_dialog_title_for_L_pre);
            contentTextView.setText(spannableString);
            // LinkMovementMethod lets the ClickableSpan receive taps.
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        popupWindow.setWidth(AppContext.screenWidth);
        popupWindow.setHeight(AppContext.screenHeight);
        popupWindow.showAtLocation(AppContext.imeService.softKeyboardView.getView(), Gravity.NO_GRAVITY,
                AppContext.screenWidth, AppContext.screenHeight);
    }

    /**
     * Shows the language list across the whole display, anchored to the keyboard view or, without
     * it, to the service window's decor view. The context falls back to the application context
     * when no keyboard view exists.
     */
    public void showLanguagePicker() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        Context context;
        if (AppContext.imeService.softKeyboardView == null) {
            context = AppContext.getContext();
        } else {
            context = AppContext.imeService.softKeyboardView.getView().getContext();
        }

        final Resources resources = context.getResources();

        LanguageChangedView languageChangedView = new LanguageChangedView(context);

        languageChangedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                popupWindow = null;
            }
        });

        languageChangedView.setOnItemClick(new LanguageChangedView.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(int type, String word, boolean changed) {
                // Only a real change switches the language, posts a ClearEvent and logs the
                // choice; either way the popup closes.
                if (changed) {
                    DictCleaner.getInstance().setLanguage(type);

                    EventBus.getInstance().post(new ClearEvent());
                    LogCollector.getInstance().log(50153, word);
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                popupWindow = null;
            }
        });

        languageChangedView.smoothScrollToPosition(DictCleaner.getInstance().getLanguagePosition());

        popupWindow = new AnchorPopupWindow(languageChangedView);
        popupWindow.setWidth(AppContext.getDisplayWidth());
        popupWindow.setHeight(AppContext.getDisplayHeight());
        // Clipping and adjustment are off so the popup may sit at negative coordinates. Each
        // layout pass moves it back by the negated window offset and resizes it to the display.
        popupWindow.setClippingEnabled(false);
        popupWindow.setAdjustEnabled(false);
        popupWindow.addLayoutListener();
        popupWindow.registerLayoutCallback(new AnchorPopupWindow.LayoutCallback() {
            @Override
            public void onLayout() {
                if (popupWindow != null) {
                    int screenLocation[] = new int[2];
                    AppContext.getWindowOffset(screenLocation);

                    popupWindow.update(-screenLocation[0], -screenLocation[1],
                            AppContext.getDisplayWidth(), AppContext.getDisplayHeight());
                }
            }
        });

        // Read once before showing: e.g. an offset of (0, 80) places the popup at (0, -80).
        final int[] anchorScreenLocation = new int[2];
        AppContext.getWindowOffset(anchorScreenLocation);

        // On dismiss the layout listener is removed. For a CandidateController ui, pref 289 is set
        // once, the hint is rebuilt (empty for the default language, else the stored hint or a
        // language-name message), then the offline flag and view are refreshed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DictCleaner dictCleaner = DictCleaner.getInstance();

                popupWindow.removeLayoutListener();

                if (ui instanceof CandidateController) {
                    Preferences preferences = PrefsHolder.prefs;
                    if (!preferences.getBoolean(289, false)) {
                        preferences.putBoolean(289, true).apply();
                    }

                    CandidateController controller = (CandidateController) ui;

                    if (dictCleaner.isDefaultLanguage()) {
                        controller.setHint("");
                    } else {
                        String hint = dictCleaner.getHintText();

                        if (TextUtils.isEmpty(hint)) {
                            int textResId = R.string.please_speak;

                            if (dictCleaner.isTranslateMode()) {
                                textResId = R.string.current_translate_mode_is;
                            }

                            controller.setHint(resources.getString(textResId, dictCleaner.getLanguageName()));
                        } else {
                            controller.setHint(hint);
                        }
                    }
                    VoiceInputController.this.setIsUsingOfflineVoice(AsrConfig.isOfflineRecognitionUsed());
                    ui.refreshView();
                }
            }
        });
        popupWindow.showAtLocation(AppContext.imeService.softKeyboardView == null
                        ? AppContext.imeService.getWindow().getWindow().getDecorView()
                        : AppContext.imeService.softKeyboardView.getView(),
                Gravity.NO_GRAVITY, -anchorScreenLocation[0], -anchorScreenLocation[1]
        );
    }

    @Override
    public void onFinish(String reserved, RecognitionError error, String semanticResult, String code, AsrResult result, int lastResultCode) {
        // A semantic result may carry a parsed command text that replaces the recognized text
        if (!TextUtils.isEmpty(semanticResult)) {
            try {
                JSONObject svrJson = new JSONObject(semanticResult);
                String data = svrJson.optString("data");
                String decodeData = null;
                // The "data" value is Base64-decoded, then URL-decoded, then parsed as JSON.
                decodeData = Base64Encoder.B64Decode(data, "UTF-8");
                decodeData = URLDecoder.decode(decodeData, "UTF-8");
                JSONObject dataJson = new JSONObject(decodeData);
                JSONObject command = dataJson.optJSONObject("command");
                if (command != null) {
                    String thisParsedText = command.optString("parsed_text");
                    if (!TextUtils.isEmpty(thisParsedText)) {
                        resultText = parsedText = thisParsedText;
                        showComposingText(resultText);
                    }
                }
            } catch (Exception e) {
            }
        }

        // fullText grows before any code check, so calls ignored below still add to it.
        fullText = new StringBuilder().append(fullText == null ? "" : fullText.toString())
                .append(resultText == null ? "" : resultText.toString()).toString();
        // Code 16 commits the parsed text once, commits the translation and fixes the composing
        // text. It then returns, skipping statistics, prefs and timer removal.
        if (lastResultCode == 16) {
            if (!TextUtils.isEmpty(parsedText) && !DictCleaner.getInstance().isTranslateMode()) {
                StringBuilder logHeader = new StringBuilder();
                if (AsrConfig.isAsrEnabled()) {
                    logHeader.append("long_voice");
                }
                logHeader.append("|").append(RecognitionState.describe()).append("|")
                        .append(session == null ? "" : session.getPid());
                Dispatcher.get(ImeLogEvent.class).log(
                        (byte) 8, (byte) 18,
                        logHeader.toString());

                AppContext.imeService.imeController.onVoiceCommit(parsedText.toString(), textAfterCursor, textBeforeCursor);
                VoiceContextRecorder.recordCommit(parsedText.toString(), textAfterCursor, textBeforeCursor);
                VoiceContextRecorder.lastCommitText = parsedText.toString();
                parsedText = null;
            }
            DictCleaner.getInstance().commitTranslate();
            finishComposingText();
            return;
        }

        // Only codes 0 and 17 go on; any other code ends here.
        boolean match = lastResultCode == 0 || lastResultCode == 17;
        if (!match) {
            return;
        }
        if (session != null) {
            AsrConfig.reportStatistics(new VoiceStatEvent.Builder(7)
                    .setLongVoice(isLongVoice()).setEmptyResult(TextUtils.isEmpty(fullText) ? 1 : 0).setInputType(inputType)
                    .setSn(session != null ? session.getSn() : null).setResult(result).build());
        }
        boolean hasError = result != null && result.isError();

        // An error shows its message and keeps the partial text. Code 17 only notifies the finish.
        // Code 0 commits and then applies the result mode.
        if (hasError) {
            onErrorCode(result.getErrorCode(), result.getSubErrorCode());
            finishComposingText();
        } else if (lastResultCode == 17) {
            onFinish();
        } else {
            if (!TextUtils.isEmpty(parsedText) && !DictCleaner.getInstance().isTranslateMode()) {
                StringBuilder logHeader = new StringBuilder();
                if (AsrConfig.isAsrEnabled()) {
                    logHeader.append("long_voice");
                }
                logHeader.append("|").append(RecognitionState.describe()).append("|")
                        .append(session == null ? "" : session.getPid());
                Dispatcher.get(ImeLogEvent.class).log(
                        (byte) 8, (byte) 18,
                        logHeader.toString());

                AppContext.imeService.imeController.onVoiceCommit(parsedText.toString(), textAfterCursor, textBeforeCursor);
                VoiceContextRecorder.recordCommit(parsedText.toString(), textAfterCursor, textBeforeCursor);
                VoiceContextRecorder.lastCommitText = parsedText.toString();
                parsedText = null;
            }

            // In this class both paths yield 0, because getResultMode returns 0, so the text is
            // committed.
            int mode = !shouldRetry(error) ?
                    0 : getResultMode(error);
            onFinish();

            // 0 fixes the composing text and reports fullText; 1 passes to showText; 2 erases the
            // composing text; any other value fixes it.
            switch (mode) {
                case 0:
                    commitText(resultText);
                    Dispatcher.get(LogcatSuReporter.class).report(1,
                            fullText.toString(), getResultType());
                    break;
                case 1:
                    showText(resultText);
                    break;
                case 2:
                    clearComposingText();
                    break;
                default:
                    finishComposingText();
                    break;
            }
        }

        // Key 27 records success, and for modes 4, 6 and 10 key 29 records failure; both go out in
        // one apply.
        PrefsHolder.prefs.putBoolean(27, hasError ? false : true);

        if (InputModeState.getMode() == 4
                || InputModeState.getMode() == 6
                || InputModeState.getMode() == 10) {
            PrefsHolder.prefs.putBoolean(29, hasError);
        }
        PrefsHolder.prefs.apply();


        // The session is over, so pending probe, timeout and stop messages are dropped.
        handler.removeMessages(5);
        handler.removeMessages(4);
        handler.removeMessages(6);

        if (DictCleaner.getInstance().isTranslateMode()) {
            DictCleaner.getInstance().finishTranslate();
        }
    }

    /**
     * 0 without a session, 3 for recognize mode 1, DictCleaner's result type for mode 2, else 0.
     */
    private int getResultType() {

        if (session == null) {
            return 0;
        } else if (session.getRecognizeMode() == 1) {
            return 3;
        } else if (session.getRecognizeMode() == 2) {
            return DictCleaner.getInstance().getResultType();
        }
        return 0;
    }

    /**
     * 1000 with 1000006 requests the record permission (except in mode 3) and shows nothing. Type
     * 2 shows the offline error when the default language, ASR off and an installed offline
     * package all hold. Otherwise the sub-code is shown, or the type code itself when it is
     * negative, e.g. type -3 shows -3.
     */
    public void onErrorCode(int typeCode, int errorCode) {
        NetworkHelper.updateNetworkState(AppContext.getContext());
        if (typeCode == 1000 && errorCode == 1000006) {
            if (InputModeState.getMode() != 3){
                PermissionUtil.requestRecordAudio(null);
            }
            return;
        } else if (typeCode == 2 && DictCleaner.getInstance().isDefaultLanguage()
                && !AsrConfig.isAsrEnabled() && OfflineVoiceManager.getInstance().isInstalled()) {
            ui.showOfflineError(true, errorCode, 1);
            return;
        }
        ui.showError(typeCode >= 0 ? errorCode : typeCode);
    }

    /**
     * The 300 ms vibration and the double pulse are independent, so both may play when voice state
     * is 0.
     */
    public void onFinish() {
        hasResult = false;
        if (ImeSettings.vibrateEnabled && AppContext.imeService != null && AppContext.imeService.getKeymapViewManager() != null) {
            MiVibrateUtil.vibrate(AppContext.imeService.getKeymapViewManager().getKeymapView(), 300);
        }

        if (ui.getVoiceState() == 0) {
            vibrateFeedback();
        }

        if (!AsrConfig.isOfflineRecognitionUsed()) {
            setIsUsingOfflineVoice(false);
        }
        ui.onRecognitionFinished(stopRequested);
    }

    /**
     * Despite its name, true when there is an error or the result looks like a command, provided
     * the keyboard view is not locked or suspended.
     */
    private boolean shouldRetry(RecognitionError error) {
        return (error != null || hasShortCommandText() || hasCommandText())
                && !AppContext.imeService.softKeyboardView.isLockedOrSuspended();
    }
    /**
     * Looks only at the last 10 characters: a 12-character result "abcdefghijkl" is checked as
     * "cdefghijkl". The check is off while flag 21 is set.
     */
    private boolean hasShortCommandText() {
        if (AppContext.flagBoolArray[21]) {
            return false;
        }
        String text = resultText.toString();
        if (text.length() > 10) {
            text = text.substring(text.length() - 10, text.length());
        }
        return new KeywordCandidateFinder(text).hasCandidates();
    }

    private boolean hasCommandText() {
        // True when cleaning the speech text leaves anything.
        return !TextUtils.isEmpty(TinyVoiceInputController.cleanSpeechText(resultText.toString()));
    }

    /**
     * The volume meter is reset when speech begins. The events report the lifecycle codes: 0
     * start, 1 stop, 2 cancel, 3 ready, 4 begin, 5 end, 6 result, 7 finish.
     */
    @Override
    public void onBegin(String code) {
        ui.setVolume(0);
        AsrConfig.reportStatistics(new VoiceStatEvent.Builder(4)
                .setSn(session != null ? session.getSn() : null).build());
    }

    @Override
    public void onExit() {
    }


    @Override
    public void onReady() {
        ui.onReady();
        AsrConfig.reportStatistics(new VoiceStatEvent.Builder(3)
                .setSn(session != null ? session.getSn() : null).build());
    }

    @Override
    public void onEnd(String code) {
        ui.onSpeechEnd();
        AsrConfig.reportStatistics(new VoiceStatEvent.Builder(5)
                .setSn(session != null ? session.getSn() : null).build());
    }

    @Override
    public void onVolume(int volume, int incomeMode) {
        ui.setVolume(volume);
    }

    @Override
    public void onPcmData(byte[] data, int offset, int length) {

    }

    /**
     * Each result replaces, not appends, both resultText and parsedText. With flag 60 clear, types
     * 0 and 1 are shown as composing text; with it set, only type 1.
     */
    @Override
    public void onResult(String code, String resultText, int resultType) {
        AsrConfig.reportStatistics(new VoiceStatEvent.Builder(6)
                .setSn(session != null ? session.getSn() : null).build());
        this.resultText = resultText;
        this.parsedText = resultText;
        if (!AppContext.flagBoolArray[60]) {
            if (resultType == 0
                    || resultType == 1 ) {
                showComposingText(this.resultText);
            }
        } else {
            if (resultType == 1 ) {
                showComposingText(this.resultText);
            }
        }
        // With the cloud controller active, the search service on and a fake input connection, a
        // suggestion request is queued for the new text.
        if (AppContext.imeService.imeController.cloudController.isActive() && AppContext.imeService.isSearchServiceOn() && AppContext.imeService.isFakeInputConnection()) {
            SugCloudTask task = new SugCloudTask(2, AppContext.imeService.imeController, null, null);
            AppContext.imeService.imeController.cloudController.request(task);
        }
    }

    /**
     * Does nothing in translate mode, where the translation owns the text. A
     * CandidateInputConnection gets commitPending before the composing region is finished.
     */
    public void finishComposingText() {
        if (DictCleaner.getInstance().isTranslateMode()) {
            return;
        }
        if (AppContext.imeService != null && AppContext.imeService.getCurrentInputConnection() != null) {
            if (AppContext.imeService.getCurrentInputConnection() instanceof CandidateInputConnection) {
                ((CandidateInputConnection) AppContext.imeService.getCurrentInputConnection()).commitPending();
            }
            AppContext.imeService.getCurrentInputConnection().finishComposingText();
        }
    }

    public void clearComposingText() {
        if (AppContext.imeService != null && AppContext.imeService.getCurrentInputConnection() != null) {
            // Replaces the composing region with nothing, removing the partial result.
            AppContext.imeService.getCurrentInputConnection().setComposingText("", 0);
        }
    }
    /**
     * In translate mode the text goes to the translation instead of the editor. Otherwise it is
     * formatted and set as composing text with the cursor after it.
     */
    public void showComposingText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            hasResult = true;
        }

        DictCleaner dictCleaner = DictCleaner.getInstance();
        if (AppContext.imeService != null && AppContext.imeService.getCurrentInputConnection() != null) {
            if (dictCleaner.isTranslateMode()) {
                dictCleaner.updateText(text.toString());

            } else {
                SpannableStringBuilder content = new SpannableStringBuilder(dictCleaner.formatText(text.toString()));
                content.setSpan(null, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                AppContext.imeService.getCurrentInputConnection().setComposingText(content, 1);
            }
        }
    }

    /**
     * A no-op here, so result mode 1 leaves the composing text as it is.
     */
    public void showText(CharSequence text) {
    }
    /**
     * Returns null when there is no input connection; the request is sent with flags 0.
     */
    public ExtractedText getExtractedText() {
        if (AppContext.imeService.getCurrentInputConnection() != null) {
            return AppContext.imeService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
        }
        return null;
    }

    public boolean isLongVoice() {
        return false;
    }

    /**
     * The text reaches the editor through the composing region that showComposingText filled:
     * finishing it fixes the text. The argument itself goes only to commitIfNeeded.
     */
    public void commitText(CharSequence text) {
        this.finishComposingText();

        commitIfNeeded(text);
    }

    public int getResultMode(RecognitionError error) {
        return 0;
    }

    public boolean isHasResult() {
        return hasResult;
    }

    /**
     * Ignores its text and acts only while the game keyboard is active and the connection is not a
     * GameInputConnection. A float-candidate setup in mode 1 fetches with true; any other setup
     * fetches with false.
     */
    private void commitIfNeeded(CharSequence text) {
        if (!GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            return;
        }
        if (GameModeConfig.isFloatCandEnabled() && mode == 1) {
            if (!(AppContext.imeService.getCurrentInputConnection() instanceof GameInputConnection)) {
                fetchCorpus(true);
            }
        } else if (!(AppContext.imeService.getCurrentInputConnection() instanceof GameInputConnection)) {
            fetchCorpus(false);
        }
    }

    /**
     * Once the corpus response arrives, the game keyboard state is refreshed. The float view is
     * shown only when asked for and the service is still in its tiny voice float candidate state.
     */
    private void fetchCorpus(final boolean fromTinyFloatCand) {
        GameKeyboardManager.getInstance().fetchCorpus(new ResponseCallback() {
            @Override
            public void onResponse(Object args) {
                handleResponse((Boolean) args);
            }

            public void handleResponse(Boolean granted) {
                GameKeyboardManager.getInstance().refreshState();
                if (fromTinyFloatCand && AppContext.imeService.getCurentState() == AppContext.imeService.getTinyVoiceFloatCandState()) {
                    GameKeyboardManager.getInstance().showFloatView();
                }
            }
        });
    }

    /** Where the voice key of a press-to-talk panel is, in the coordinates handleTouch gets. */
    private Rect voiceRect;
    /** True from the press of the voice key until it is let go. */
    private boolean listening;

    /**
     * A null rect makes every touch count as inside the key.
     */
    public void setVoiceRect(Rect rect) {
        this.voiceRect = rect;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Press-to-talk on the voice key: a press starts a session, letting go ends it and the text is
     * recognised; letting go outside the key cancels it (moving out shows the cancel hint).
     */
    public void handleTouch(int action, int x, int y) {
        boolean inside = voiceRect == null || voiceRect.contains(x, y);
        // Actions match MotionEvent: 0 down, 1 up, 2 move, 3 cancel.
        switch (action) {
            case 0:
                listening = true;
                startVoice();
                waitForReadyThenStart();
                break;
            case 2:
                if (listening && !inside && ui != null) {
                    ui.onCancelHint();
                }
                break;
            case 1:
                if (!listening) {
                    break;
                }
                listening = false;
                if (inside) {
                    // Letting go inside stops without vibration; if the 17 ms start has not yet
                    // run, stopVoice removes it and no session starts.
                    stopVoice(false);
                } else {
                    handler.removeMessages(0);
                    cancelRecognition(true);
                }
                break;
            case 3:
                if (listening) {
                    listening = false;
                    handler.removeMessages(0);
                    cancelRecognition(true);
                }
                break;
            default:
                break;
        }
    }

    public boolean isStopRequested() {
        return stopRequested;
    }
}
