/*
 * Base activity for the OCR result screens. It reads the "ocr_result" intent extra into ocrResult
 * on create and on every new intent. Each resume clears ComposeManager's pause time and resets the
 * shared OcrHelper.currentLanguage and OcrHelper.ocrEnabled fields. Each pause refills those
 * fields from the subclass's getFinalResult and stores the pause time. send() starts
 * OcrEmptyActivity in a fresh task.
 */
package com.baidu.input.ime.ocr.ui.ocrresult;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.ComposeManager;
import com.baidu.OcrHelper;
import com.baidu.StatManager;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.ime.ocr.ui.OcrEmptyActivity;
import com.baidu.input_heisha.R;

public abstract class AbsOcrResultActivity extends ImeHomeFinishActivity {
    /**
     * Starts empty and is replaced by the "ocr_result" extra in onCreate and onNewIntent;
     * subclasses copy it into their views.
     */
    protected String ocrResult = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ocrResult = getIntent().getStringExtra("ocr_result");
    }

    @Override
    public void onResume() {
        super.onResume();

        ComposeManager.getInstance().clearPauseTime();

        // While a result screen is in front, these shared fields stay cleared; onPause sets them
        // again from the current text.
        OcrHelper.currentLanguage = null;
        OcrHelper.ocrEnabled = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ocrResult = intent.getStringExtra("ocr_result");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Read at pause time, so edits the user made on screen are what gets published, not the
        // original extra.
        OcrHelper.currentLanguage = getFinalResult();
        OcrHelper.ocrEnabled = true;

        ComposeManager.getInstance().setPauseTime(System.currentTimeMillis());
    }

    protected abstract String getFinalResult();

    protected void send() {
        Intent intent = new Intent(this,OcrEmptyActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the task OcrEmptyActivity would join before
        // starting it, so this result screen does not stay behind.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected String getSendHint() {
        String sendPackageDisplayName = OcrHelper.getPackageDisplayName();
        // With an empty display name the generic ocr_send text is shown; otherwise the name is
        // formatted into ocr_send_to.
        return TextUtils.isEmpty(sendPackageDisplayName) ? getString(R.string.ocr_send) :
                String.format(getString(R.string.ocr_send_to), sendPackageDisplayName);
    }

    @Override
    public boolean shouldFinishWhenHome() {
        // Answers false for both result screens, since neither subclass overrides it.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back presses are counted with code 3 under the same key as the subclasses' button
        // clicks.
        StatManager.getInstance().addCount(50148, 3);
    }
}
