package com.baidu.input.ime.ocr.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.Callback;
import com.baidu.CloudApi;
import com.baidu.ToastUtils;
import com.baidu.input.ime.ocr.bean.OcrResultBean;
import com.baidu.input.ime.ocr.ui.ocrresult.OcrResultActivity;
import com.baidu.input.ime.ocr.ui.ocrresult.OcrTranslateResultActivity;
import com.baidu.input_heisha.R;

import java.io.ByteArrayOutputStream;

/**
 * An empty screen between the keyboard and the camera. Started with "ocr_capture" it has the
 * camera take a picture, has the server recognise its text and opens the result screen
 * ("ocr_translate": the translating one) with it. Otherwise it closes at once: the result screens
 * start it in a cleared task so that the user is back in the app they came from, whose editor
 * then receives the recognised text.
 */
public class OcrEmptyActivity extends Activity {
    public static final String EXTRA_CAPTURE = "ocr_capture";
    public static final String EXTRA_TRANSLATE = "ocr_translate";
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra(EXTRA_CAPTURE, false)) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera hands back a small picture in "data" when no output file is asked for.
        Bitmap picture = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (requestCode != REQUEST_CAPTURE || picture == null) {
            finish();
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final boolean translate = getIntent().getBooleanExtra(EXTRA_TRANSLATE, false);
        CloudApi.recognizeText(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))
                .subscribe(new Callback<OcrResultBean>() {
                    @Override
                    public void onSuccess(OcrResultBean result) {
                        String text = result == null ? null : result.getText();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtils.show(OcrEmptyActivity.this, R.string.ocr_no_text, 0);
                        } else {
                            Intent show = new Intent(OcrEmptyActivity.this,
                                    translate ? OcrTranslateResultActivity.class : OcrResultActivity.class);
                            show.putExtra("ocr_result", text);
                            startActivity(show);
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ToastUtils.show(OcrEmptyActivity.this, R.string.ocr_fail, 0);
                        finish();
                    }
                });
    }
}
