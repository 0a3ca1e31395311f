package com.baidu.input.ime.ocr.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.Callback;
import com.baidu.CloudApi;
import com.baidu.ToastUtils;
import com.baidu.input.ime.ocr.bean.OcrResultBean;
import com.baidu.input.ime.ocr.ui.mask.AbsMaskView;
import com.baidu.input.ime.ocr.ui.mask.PaintMaskView;
import com.baidu.input.ime.ocr.ui.mask.RectMaskView;
import com.baidu.input.ime.ocr.ui.ocrresult.OcrResultActivity;
import com.baidu.input.ime.ocr.ui.ocrresult.OcrTranslateResultActivity;
import com.baidu.input_heisha.R;

import java.io.ByteArrayOutputStream;

/**
 * An empty screen between the keyboard and the camera. Started with "ocr_capture" it has the
 * camera take a picture and shows it for cropping (a frame, or strokes painted over the text);
 * "send" has the server recognise the text of the cropped part and opens the result screen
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
        showCrop(picture);
    }

    /** The picture, as wide as the screen, under a crop frame; the bar below switches to painting and sends. */
    private void showCrop(Bitmap picture) {
        int width = getResources().getDisplayMetrics().widthPixels;
        final Bitmap shown = Bitmap.createScaledBitmap(picture, width, width * picture.getHeight() / picture.getWidth(), true);
        int toolBar = getResources().getDimensionPixelSize(R.dimen.ocr_tool_bar);
        final FrameLayout root = new FrameLayout(this);
        final AbsMaskView[] masks = {new RectMaskView(this, null), new PaintMaskView(this, null)};
        for (AbsMaskView mask : masks) {
            mask.onInit(shown);
            FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(shown.getWidth(), shown.getHeight());
            at.topMargin = toolBar;
            root.addView(mask, at);
        }
        masks[1].setVisibility(View.GONE);
        // The scan line's bottom edge runs over the mask's band while the server reads it.
        final ScanLineView scanLine = new ScanLineView(this, null);
        FrameLayout.LayoutParams lineAt = new FrameLayout.LayoutParams(width, toolBar);
        lineAt.topMargin = 2 * toolBar;
        root.addView(scanLine, lineAt);
        TopPopupHintView hint = new TopPopupHintView(this, null);
        hint.setGravity(Gravity.CENTER);
        root.addView(hint, new FrameLayout.LayoutParams(width, toolBar));
        hint.showHint(R.string.ocr_crop_hint);

        LinearLayout bar = new LinearLayout(this);
        final Button paint = new Button(this);
        paint.setText(R.string.ocr_mask_paint);
        paint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean painting = masks[1].getVisibility() == View.VISIBLE;
                masks[0].setVisibility(painting ? View.VISIBLE : View.GONE);
                masks[1].setVisibility(painting ? View.GONE : View.VISIBLE);
                paint.setText(painting ? R.string.ocr_mask_paint : R.string.ocr_mask_rect);
            }
        });
        final Button send = new Button(this);
        send.setText(R.string.ocr_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send.setEnabled(false);
                masks[masks[1].getVisibility() == View.VISIBLE ? 1 : 0].onMask(new AbsMaskView.MaskCallback() {
                    @Override
                    public void onMaskStart(int top, int bottom) {
                        scanLine.startScan(top, bottom);
                    }

                    @Override
                    public void onMaskSuc(Bitmap bitmap) {
                        recognise(bitmap);
                    }
                });
            }
        });
        bar.addView(paint, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(bar, new FrameLayout.LayoutParams(width,
                getResources().getDimensionPixelSize(R.dimen.ocr_bottom_bar), Gravity.BOTTOM));
        setContentView(root);
    }

    /** Has the server read the picture's text and shows it on the result screen. */
    private void recognise(Bitmap picture) {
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
