package com.baidu;

import android.graphics.Rect;

import com.baidu.input_heisha.R;

/**
 * Presenter of the tiny voice panel (TinyVoiceButton): holding its voice key records, letting go
 * ends the recording and the recognised text goes into the editor; the right key cancels.
 */
public class TinyVoicePresenter extends CandidateController implements VoiceUiController {
    private TinyVoiceButton button;
    private boolean listening;
    private boolean guideVisible;
    private long tipUntil;

    public TinyVoicePresenter() {
        super();
        // The keyboard's voice panel runs the full controller: voice commands, correction, settings popup.
        voiceController = new TinyVoiceInputController();
        voiceController.setUi(this);
        // The voice rules start loading as the panel comes up, so the first hold of the voice key
        // starts recording at once instead of waiting for the background load.
        WhitelistRuleStore.getInstance().load(null);
    }

    public void attach(TinyVoiceButton button) {
        this.button = button;
        attachHost(button);
        setListener(button);
    }

    /** Starts a voice session now (voice input chosen from the menu or the mic key). */
    public void startListening() {
        if (listening) {
            return;
        }
        listening = true;
        voiceController.setUi(this);
        // Voice cards (correction hint, command cards) dock at the panel's text strip, in the
        // keyboard's container.
        ((TinyVoiceInputController) voiceController).setAnchorRect(layoutInfo != null ? layoutInfo.topRect : null);
        voiceController.checkLicenseAndState();
        voiceController.startVoice();
        voiceController.waitForReadyThenStart();
    }

    /** Ends the recording; what was said is still recognised and committed. */
    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        voiceController.stopVoice(false);
    }

    public boolean isListening() {
        return listening;
    }

    public void cancel() {
        listening = false;
        voiceController.cancel();
        voiceState = VOICE_IDLE;
    }

    /** The panel handles every touch itself. */
    public boolean interceptTouch(int action, int pointer, int x, int y) {
        return false;
    }

    /** The voice panels' menu keys (keymap 19): the voice settings and the recognition language. */
    static final int KEY_VOICE_SETTINGS = 0xF0084;
    static final int KEY_VOICE_LANGUAGE = 0xF0085;

    /** A menu key of the panel runs its item of the voice menu (settings 0, language 1). */
    public void onKeyPressed(int keyCode) {
        // A tapped key's code is in the dispatcher's code; its keyCode is set by long presses only.
        if (keyCode == 0) {
            keyCode = KeyboardPanel.keyDispatcher.code;
        }
        if (keyCode != KEY_VOICE_SETTINGS && keyCode != KEY_VOICE_LANGUAGE) {
            return;
        }
        // Taken once: the key is not handed on to the input controller.
        KeyboardPanel.keyDispatcher.reset();
        ((TinyVoiceInputController) voiceController).onVoiceMenuAction(keyCode == KEY_VOICE_SETTINGS ? (byte) 0 : (byte) 1);
    }

    /** Down on the voice key starts recording, up anywhere ends it. */
    public void onTouch(int action, int x, int y) {
        Rect voiceRect = layoutInfo != null ? layoutInfo.bottomRect : null;
        switch (action) {
            case 0:
            case 5:
                if (voiceRect != null && voiceRect.contains(x, y)) {
                    startListening();
                }
                break;
            case 1:
            case 6:
                stopListening();
                break;
            case 3:
                cancel();
                break;
            default:
                break;
        }
    }

    public boolean isCandidateListShown() {
        return false;
    }

    /** 1 while the session has recognised text, else 0 (the panel then shows its tip). */
    public int getResultCount() {
        return voiceController.isHasResult() ? 1 : 0;
    }

    @Override
    public void onStop(boolean stopRequested) {
        listening = false;
        refreshView();
    }

    @Override
    public void onError(int code, String message) {
        listening = false;
        if (message != null) {
            HintPopup.showHint(message, false);
        }
        refreshView();
    }

    @Override
    public void refreshView() {
        if (button != null && AppContext.imeService != null && AppContext.imeService.imeController != null) {
            AppContext.imeService.imeController.update();
        }
    }

    @Override
    public void stop() {
        if (listening) {
            cancel();
        }
        super.stop();
    }

    @Override
    public void destroy() {
        if (listening) {
            cancel();
        }
        super.destroy();
    }

    @Override
    public void updateTip(long duration, boolean animate) {
        tipUntil = duration > 0 ? System.currentTimeMillis() + duration : 0;
        refreshView();
    }

    @Override
    public void resetGuide() {
        guideVisible = false;
        tipUntil = 0;
    }

    @Override
    public void showFirstUseTip() {
        guideVisible = true;
        HintPopup.showHint(AppContext.getApplication().getString(R.string.smart_voice_set_hint), false);
    }

    @Override
    public void showSecondTip() {
        guideVisible = true;
        HintPopup.showHint(AppContext.getApplication().getString(R.string.smart_voice_set_hint), false);
    }

    @Override
    public void setGuideVisible(boolean visible) {
        guideVisible = visible;
        refreshView();
    }

    /** Whether the voice guide or a tip is showing now. */
    public boolean isTipShowing() {
        return guideVisible || System.currentTimeMillis() < tipUntil;
    }
}
