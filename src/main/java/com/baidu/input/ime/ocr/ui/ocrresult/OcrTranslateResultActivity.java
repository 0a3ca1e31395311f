/*
 * Shows OCR-recognized text next to its machine translation, and lets the user retranslate, pick
 * languages, copy, rescan or send. onCreate wires the views, fills the editable source from the
 * inherited ocrResult and starts a translation. translate() sends the source with the saved
 * language pair to the cloud API and writes the result back on the main executor. Language changes
 * arrive as bus events that save the pair, relabel and retranslate. The activity is also the
 * Runnable posted to the scroll view, and its bus registration in onCreate is undone in onDestroy.
 */
package com.baidu.input.ime.ocr.ui.ocrresult;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.Callback;
import com.baidu.ClipboardUtils;
import com.baidu.CloudApi;
import com.baidu.EmojiInitializer;
import com.baidu.BusEvent;
import com.baidu.EventBus;
import com.baidu.EventSubscriber;
import com.baidu.LangSelectDialog;
import com.baidu.OcrHelper;
import com.baidu.StatManager;
import com.baidu.ThreadPools;
import com.baidu.ToastUtils;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.ocr.bean.OcrTranslateLanguagesSelectedEvent;
import com.baidu.input.ime.searchservice.bean.TransResultBean;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input_heisha.R;

public class OcrTranslateResultActivity extends AbsOcrResultActivity implements View.OnClickListener,
        EventSubscriber, Runnable {

    /**
     * Reused by run() on each scroll check so no Rect is allocated per call.
     */
    private Rect hitRect;
    private int offsetPx;
    private EditText rawResultEditText;
    private EditText translateResultEditText;
    private ScrollView scrollView;
    private LinearLayout sendButton;
    private TextView fromText, toText;
    private LangSelectDialog langSelectDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_translate_result);
        initView();
        initData();
        hitRect = new Rect();
        // A 20dp margin in pixels; run() scrolls far enough that this much space below the
        // translation's top edge is visible.
        offsetPx = EmojiInitializer.dip2px(this, 20.0F);
        // Delivery on the main thread lets onEvent update views and start a translation directly.
        EventBus.getInstance().register(this, OcrTranslateLanguagesSelectedEvent.class, false, 0, ThreadMode.MainThread);
    }

    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        rawResultEditText = (EditText) findViewById(R.id.ocr_disable_translate_raw_result);
        translateResultEditText = (EditText) findViewById(R.id.ocr_disable_translate_result);
        findViewById(R.id.refresh_result).setOnClickListener(this);
        findViewById(R.id.re_camera_btn).setOnClickListener(this);
        findViewById(R.id.copy_btn).setOnClickListener(this);
        sendButton = (LinearLayout) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);
        TextView sendHint = (TextView) findViewById(R.id.send_hint);
        sendHint.setText(getSendHint());
        initLangViews();
    }

    private void initData() {
        rawResultEditText.setText(ocrResult);
        // Places the caret after the last character of the recognized text.
        rawResultEditText.setSelection(ocrResult.length());
        // Only the initial translation asks for the scroll, so the fresh result is brought into
        // view.
        translate(true);
    }

    private void initLangViews() {
        fromText = (TextView) findViewById(R.id.from);
        toText = (TextView) findViewById(R.id.to);
        WheelLangSelectedBean wheelLangSelectedBean = OcrHelper.loadSelectedLang(this);
        fromText.setText(wheelLangSelectedBean.getFromName());
        toText.setText(wheelLangSelectedBean.getToName());
        findViewById(R.id.lang_select_area).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The default 1 survives only for the copy button; every other branch overwrites it.
        int code = 1;
        switch (id) {
            case R.id.refresh_result:
                translate(false);
                code = 4;
                break;
            case R.id.re_camera_btn:
                OcrHelper.startTranslateCamera(this, false);
                code = 2;
                // The result screen closes once the camera is launched.
                finish();
                break;
            case R.id.copy_btn:
                ClipboardUtils.copyToClipboard(this, translateResultEditText.getText().toString());
                ToastUtils.show(this, R.string.ocr_copyed, 0);
                break;
            case R.id.send_btn:
                OcrHelper.ocrEnabled = true;
                send();
                code = 0;
                break;
            case R.id.lang_select_area:
                langSelectDialog = new LangSelectDialog(this);
                langSelectDialog.show();
                code = 4;
                break;
            case R.id.back_btn:
                onBackPressed();
                code = 4;
                break;
            default:
                code = 4;
                break;
        }
        // Every click, known id or not, is counted under the same statistic id with the branch's
        // code.
        StatManager.getInstance().addCount(50148, code);
    }

    private void translate(final boolean scrollToBottom) {
        String rawSrc = rawResultEditText.getText().toString();
        // An empty source shows an error and returns before the send button is disabled or a
        // request is made.
        if (TextUtils.isEmpty(rawSrc)) {
            ToastUtils.show(this, R.string.ocr_translate_source_empty_error, 1);
            return;
        }
        // Send stays disabled while the request is in flight; both onSuccess and onFailure enable
        // it again.
        sendButton.setEnabled(false);
        WheelLangSelectedBean wheelLangSelectedBean = OcrHelper.loadSelectedLang(this);
        CloudApi.translateText(rawSrc, wheelLangSelectedBean.getFrom(), wheelLangSelectedBean.getTo())
                .observeOn(ThreadPools.getMainExecutor())
                .subscribe(new Callback<TransResultBean>() {
                    @Override
                    public void onSuccess(TransResultBean result) {
                        String translationStr = result.getDst();
                        // An empty translation keeps whatever text was shown before, but scrolling
                        // and re-enabling still happen.
                        if (!TextUtils.isEmpty(translationStr)) {
                            translateResultEditText.setText(translationStr);
                            translateResultEditText.setSelection(translationStr.length());
                        }
                        if (scrollToBottom) {
                            // Posting defers run() until the scroll view processes its queue,
                            // after the new text has been laid out, so getY and the hit rect are
                            // current.
                            scrollView.post(OcrTranslateResultActivity.this);
                        }
                        sendButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(OcrTranslateResultActivity.this, R.string.ocr_translate_error, 1);
                        sendButton.setEnabled(true);
                    }
                });
    }

    @Override
    public void onEvent(BusEvent event) {
        if (!(event instanceof OcrTranslateLanguagesSelectedEvent)) {
            return;
        }
        WheelLangSelectedBean langSelectedBean = ((OcrTranslateLanguagesSelectedEvent) event).getSelectedResult();
        // A language event without a selection changes nothing.
        if (langSelectedBean == null) {
            return;
        }
        // Saving first matters because translate() reloads the pair through
        // OcrHelper.loadSelectedLang.
        OcrHelper.saveSelectedLang(langSelectedBean);
        if (fromText != null) {
            fromText.setText(langSelectedBean.getFromName());
        }
        if (toText != null) {
            toText.setText(langSelectedBean.getToName());
        }
        // Retranslates with the new pair without scrolling.
        translate(false);
    }

    @Override
    protected String getFinalResult() {
        // The translated text, not the raw OCR text, is the final result handed to the base class.
        return translateResultEditText.getText().toString();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent refills the source from ocrResult and retranslates with scrolling, as on
        // first creation.
        initData();
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this, OcrTranslateLanguagesSelectedEvent.class);
        if (langSelectDialog != null) {
            // Dismissing the dialog here keeps it from outliving the activity window.
            langSelectDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        scrollView.getHitRect(hitRect);
        // Example: with a visible height of 1000, a translation top at y 1100 and offsetPx 60,
        // 1160 exceeds 1000, so the view scrolls down by 160 from its current position; otherwise
        // nothing moves.
        if (translateResultEditText.getY() + offsetPx > hitRect.height()) {
            scrollView.smoothScrollTo(scrollView.getScrollX(), scrollView.getScrollY() +
                    (int) (translateResultEditText.getY() + offsetPx - hitRect.height()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The translation field is cleared after the base back handling runs.
        translateResultEditText.setText("");
    }
}
