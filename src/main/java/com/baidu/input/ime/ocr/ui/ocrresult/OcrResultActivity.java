/*
 * Shows the recognized text in an editable field with re-camera, copy and send buttons. The
 * field's current text is what getFinalResult returns. Copy and the base class's onPause therefore
 * use the user's edits. A new intent refreshes the field from the updated ocrResult.
 */
package com.baidu.input.ime.ocr.ui.ocrresult;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ClipboardUtils;
import com.baidu.OcrHelper;
import com.baidu.StatManager;
import com.baidu.ThemeColors;
import com.baidu.ToastUtils;
import com.baidu.input_heisha.R;

public class OcrResultActivity extends AbsOcrResultActivity implements View.OnClickListener {

    /**
     * Backs getFinalResult. It must be assigned in initView before any click or pause reads it.
     */
    private EditText resultEditText;
    private LinearLayout backgroundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_result);
        initView();
        initData();
    }

    private void initView() {
        setTitle(R.string.ocr_result);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView sendHint = (TextView) findViewById(R.id.send_hint);
        sendHint.setText(getSendHint());
        resultEditText = (EditText) findViewById(R.id.ocr_disable_result);
        backgroundView = (LinearLayout) findViewById(R.id.background_view);
        // Themed background and text colours are applied only when the black skin is available;
        // otherwise the layout's own colours remain.
        if(ThemeColors.isBlackSkinAvailable()) {
            backgroundView.setBackgroundColor(ThemeColors.getThemedResource(107));
            resultEditText.setTextColor(ThemeColors.getThemedResource(108));
        }
        findViewById(R.id.re_camera_btn).setOnClickListener(this);
        findViewById(R.id.copy_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
    }

    private void initData() {
        resultEditText.setText(ocrResult);
        // Puts the caret at the end of the text, e.g. "abc" gives selection 3.
        resultEditText.setSelection(ocrResult.length());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the copy branch keeps the default 1. Re-camera records 2, send 0 and any other id
        // 4, each counted once after the switch.
        int code = 1;
        switch (id) {
            case R.id.re_camera_btn:
                OcrHelper.startOcrCamera(this, false);
                // Finishing after opening the camera keeps this stale result screen from staying
                // under it.
                finish();
                code = 2;
                break;
            case R.id.copy_btn:
                ClipboardUtils.copyToClipboard(this, getFinalResult());
                ToastUtils.show(this, R.string.ocr_copyed, 0);
                break;
            case R.id.send_btn:
                // Raised before send() so the flag is already set when the new task starts;
                // onPause sets it again later.
                OcrHelper.ocrEnabled = true;
                send();
                code = 0;
                break;
            default:
                code = 4;
                break;
        }
        StatManager.getInstance().addCount(50148, code);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow enabled in initView is handled. Other items return false and fall
        // through to default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super.onNewIntent stores the new extra first, so initData must run after it to show the
        // new text.
        initData();
    }

    @Override
    protected String getFinalResult() {
        return resultEditText.getText().toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after super.onBackPressed has finished the activity, so the later onPause
        // publishes an empty result instead of the last edit.
        resultEditText.setText("");
    }
}
