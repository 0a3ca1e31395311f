/*
 * Recognition connection that shows partial results as composing text on its UI, which must be a
 * ComposingTarget for the casts to work. A commit ends composing, reports a statistic and passes
 * the text to a callback built from the flags and session id.
 */
package com.baidu;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;

public class ComposingAsrConnection extends VoiceInputController {
    private final RecognizeCallbacks.RecognizeCallback commitCallback;
    private boolean composingStarted = false;

    public ComposingAsrConnection(int recognitionFlags, String sessionId) {
        commitCallback = RecognizeCallbacks.RecognizeCallback.create(1, recognitionFlags, sessionId);
    }

    @Override
    protected void startRecognition() {
        if (!composingStarted) {
            composingStarted = true;
        }
        super.startRecognition();
    }

    @Override
    public void checkLicenseAndState() {
        super.checkLicenseAndState();
    }

    @Override
    public void finishComposingText() {
        ((ComposingTarget)ui).showComposingText(null);
    }
    @Override
    public void clearComposingText() {
        ((ComposingTarget)ui).showComposingText(null);
    }

    @Override
    public void showComposingText(CharSequence text) {
        // Only non-empty text marks that a result arrived; a null or empty update just clears the
        // display.
        if (!TextUtils.isEmpty(text)) {
            hasResult = true;
        }
        ((ComposingTarget) ui).showComposingText(text);
    }
    @Override
    public ExtractedText getExtractedText() {
        return null;
    }

    @Override
    public void commitText(CharSequence text) {
        ((ComposingTarget)ui).finishComposingText();
        if (commitCallback != null) {
            String outPut = (InputCoreManager.getEditorPackage() == null ? "" : InputCoreManager.getEditorPackage().replace('_','-')) + "_" + VoiceEntryManager.getInstance().getEditorId(1) + "_1_" + VoiceEntryManager.getInstance().getEntryType(1);
            StatManager.getInstance().report(50130, outPut);
            commitCallback.handle(text);
        }
    }

    @Override
    public boolean isHasResult() {
        return false;
    }
}
