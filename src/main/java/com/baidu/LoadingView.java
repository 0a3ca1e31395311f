/*
 * Paints a white panel with an optional logo bitmap and a loading hint, centred together as one
 * row. The hint and the dp sizes are fixed in the constructor, which reads
 * InputCoreManager.imeService. The logo, text size and text width are set up on the first draw
 * call and then reused, while the panel sizes come from InputCoreManager's static fields on each
 * call.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.input_heisha.R;

public class LoadingView extends NoOpInputView {
    private final Paint paint;

    private final String loadingText;
    private Bitmap logoBitmap;
    private float textSize;
    private int gapWidth;
    private float textWidth;

    private boolean mInitialized = false;

    public LoadingView() {
        Resources resources = InputCoreManager.imeService.getResources();
        loadingText = resources.getString(
                R.string.input_window_loading_hint, resources.getString(R.string.app_name));
        textSize = DensityUtils.dpToPx(20);
        gapWidth = DensityUtils.dpToPx(12);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
    }

    private void initViews() {
        float wd = 1;
        if (InputCoreManager.isLayoutFlagOn()) {
            //有边框
            wd = 0.75f;
            //字体改小
            textSize *= 0.75f;
            // gapWidth is an int, so the compound assignment truncates: 24 px becomes 18, and 25
            // px also becomes 18 (18.75 cut down).
            gapWidth *= 0.75f;
            textWidth *= 0.75f;
        }
        String logoPath = BaseManager.getScaledAssetDir(wd * InputCoreManager.baseScale, true, true) + "input_window_loading_logo.png";

        byte[] content = AssetReader.readAsset(InputCoreManager.getApplication(), logoPath);
        // A missing asset leaves logoBitmap null; draw then counts its size as 0 and lays out the
        // text alone.
        if (content != null) {
            logoBitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
        }

        paint.setTextSize(textSize);
        textWidth = paint.measureText(loadingText);
    }

    @Override
    public void draw(Canvas canvas) {
        // Set-up runs once, so a change to the layout flag after the first draw does not rescale
        // the text or logo.
        if (!mInitialized) {
            initViews();
            mInitialized = true;
        }

        canvas.drawColor(0xFFFFFFFF);
        //加上边框
        if (InputCoreManager.isLayoutFlagOn()) {
            paint.setColor(0xFF7C8B9E);
            paint.setStyle(Paint.Style.STROKE);
            // Here the edges are left, bottom and right, with no top line.
            canvas.drawLine(0, 0, 0, getDesiredHeight(), paint);
            canvas.drawLine(0, getDesiredHeight(), getDesiredWidth(), getDesiredHeight(), paint);
            canvas.drawLine(getDesiredWidth(), 0, getDesiredWidth(), getDesiredHeight(), paint);
        }
        paint.setColor(0xFF1D75D8);
        paint.setStyle(Paint.Style.FILL);
        int bitmapWidth = logoBitmap == null ? 0 : logoBitmap.getWidth();
        int bitmapHeight = logoBitmap == null ? 0 : logoBitmap.getHeight();
        // Centres logo, gap and text as a block: width 1080, logo 60, text 300 and gap 24 give
        // left = (1080-60-300-24)/2 = 348.
        int left = (int) ((getDesiredWidth() - bitmapWidth - textWidth - gapWidth) / 2f);
        // Works out to (inputHeight - barHeight) / 2: height 600 with bar 100 gives 700/2 - 100 =
        // 250.
        int top = (getDesiredHeight() + InputCoreManager.barHeight) / 2 - InputCoreManager.barHeight;
        if (logoBitmap != null) {
            canvas.drawBitmap(logoBitmap, left, top - bitmapHeight / 2, paint);
        }
        canvas.drawText(loadingText, left + bitmapWidth + gapWidth, top + textSize / 3f, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public int getDesiredWidth() {
        return InputCoreManager.inputWidth;
    }

    @Override
    public int getDesiredHeight() {
        return InputCoreManager.inputHeight;
    }
}
