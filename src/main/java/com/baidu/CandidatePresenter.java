package com.baidu;

import android.graphics.Rect;

/**
 * The presenter side of a candidate or voice panel. A voice panel hands its VoiceInputController
 * to the constructor and is the controller's UI: the controller reports the stages of a session
 * here (ready, volume, speech end, finish, errors), and this turns them into the panel's own
 * onStart / onVolume / onProcessing / onStop / onError calls.
 */
public abstract class CandidatePresenter {
    /** Voice states: 0 idle, 1 listening, 2 processing what was said. */
    public static final int VOICE_IDLE = 0;
    public static final int VOICE_LISTENING = 1;
    public static final int VOICE_PROCESSING = 2;

    protected VoiceInputController voiceController;
    /** While true the panel ignores touches of its voice key. */
    protected boolean voiceBusy;
    protected int voiceState;
    protected int displayMode;
    protected int lastErrorCode;
    protected int status;
    protected int serverMode;
    protected boolean usingOfflineVoice;
    protected String sessionSn;
    protected int volume;

    protected CandidatePresenter() {
    }

    protected CandidatePresenter(VoiceInputController voiceController) {
        this.voiceController = voiceController;
    }

    public VoiceInputController getVoiceController() {
        return voiceController;
    }

    /** 0 for the full voice panel; other values are the tiny and float voice modes. */
    public int getDisplayMode() {
        return displayMode;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    /** 6 while an offline-capable session is shown. */
    public int getStatus() {
        return status;
    }

    /** 1 offline only, 2 online with offline fallback. */
    public int getServerMode() {
        return serverMode;
    }

    public int getVoiceState() {
        return voiceState;
    }

    public boolean isBusy() {
        return voiceBusy;
    }

    public boolean isUsingOfflineVoice() {
        return usingOfflineVoice;
    }

    public void setIsUsingOfflineVoice(boolean usingOfflineVoice) {
        this.usingOfflineVoice = usingOfflineVoice;
    }

    public void setSessionSn(String sn) {
        this.sessionSn = sn;
    }

    public void onReady() {
        lastErrorCode = 0;
        voiceState = VOICE_LISTENING;
        onStart();
    }

    public void setVolume(int volume) {
        this.volume = volume;
        onVolume(volume);
    }

    public void onSpeechEnd() {
        voiceState = VOICE_PROCESSING;
        onProcessing(true);
    }

    public void onRecognitionFinished(boolean stopRequested) {
        voiceState = VOICE_IDLE;
        onStop(stopRequested);
    }

    /** The recording went on for its longest time: it is stopped and what was said is recognised. */
    public void onRecordTimeout(int inputType) {
        if (voiceController != null) {
            voiceController.stopVoice(false);
        }
        onProcessing(true);
    }

    /**
     * A microphone that cannot be opened gets the microphone dialog, network failures the
     * network-check dialog (which leads to NetCheckActivity); the panel shows the message too.
     */
    public void showError(int code) {
        lastErrorCode = code;
        voiceState = VOICE_IDLE;
        if (voiceController != null) {
            if (code == 1000002) {
                voiceController.showMicErrorDialog();
            } else if (code == 1000001 || code == 1000003 || code == 1000004) {
                voiceController.showNetCheckDialog();
            }
        }
        onError(code, errorMessage(code));
    }

    public void showOfflineError(boolean offline, int code, int type) {
        showError(code);
    }

    public void onPopupClosed() {
        refreshView();
    }

    public void refreshView() {
    }

    public void reset() {
        voiceState = VOICE_IDLE;
        onReset();
    }

    /**
     * The text of an error code from the VOICEMSG array: 0 no network, 1 microphone unavailable,
     * 2 network timeout, 3 weak network, 4 no recording permission, 5 nothing recognised, 6 any
     * other error.
     */
    protected String errorMessage(int code) {
        int index;
        switch (code) {
            case 1000001:
                index = 0;
                break;
            case 1000002:
                index = 1;
                break;
            case 1000003:
                index = 2;
                break;
            case 1000004:
                index = 3;
                break;
            case 1000006:
                index = 4;
                break;
            case 7001:
                index = 5;
                break;
            default:
                index = 6;
                break;
        }
        String[] messages = CloudStrings.apList;
        if (messages != null && index < messages.length) {
            return messages[index];
        }
        return String.valueOf(code);
    }

    public void onReset() {
    }

    protected void onSuspend(boolean suspended) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop(boolean stopRequested) {
    }

    public void onVolume(int volume) {
    }

    public void onProcessing(boolean processing) {
    }

    protected void onCancelHint() {
    }

    public void onError(int code, String message) {
    }

    public void onResult(String text, String... candidates) {
    }

    /** Where a candidate panel lays out: its bounds and rects and its colours. */
    public static class LayoutInfo {
        public Rect bounds;
        public Rect topRect;
        public Rect bottomRect;
        public Rect rightRect;
        public int mode;
        public int color;
        public int selectedColor;
        public int unselectedColor;
        public int floatColor;
        public int tintColor;
    }

    /** The panel view a presenter draws on. */
    public interface PresenterListener {
    }
}
