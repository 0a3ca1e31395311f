/*
 * Draws a one-shot overlay that dims the area above the keyboard and shows a scaled arrow, a row
 * made of a text, the move-button image and a second text, and a framed acknowledgement label, all
 * centred on the keyboard. onCreateViews loads the drawables and strings, onLayout creates the
 * shared Paint, and onRelease drops them all. drawContent works out the content top once per frame
 * and then draws four layers in a fixed order. Each later layer places itself from the bounds the
 * earlier one set on a drawable, so the order cannot change. Any touch down or up dismisses the
 * popup through the shared popup container.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.input_heisha.R;

public class CloseFloatHintPopup extends ArrowPopupBase {
    private String mPressText;
    private String mRecoveryText;
    private String mKnowText;

    private BitmapDrawable mArrowDrawable;
    private BitmapDrawable mMoveButtonDrawable;

    private Paint mPaint;
    private int mContentTop;
    private int mStatusBarHeight;

    public static boolean sCloseFloatEnabled;

    public CloseFloatHintPopup(ImePopupContainer container) {
        super(container);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void onPrepare() {
        // do nothing
    }

    @Override
    protected int measureBodyHeight(int heightMeasureSpec) {
        return 0;
    }

    @Override
    protected void onLayout() {
        // The one Paint is reused by every draw step, and each step overwrites the colour, alpha,
        // size, alignment and style it needs; later steps rely on that rather than on a fresh
        // Paint.
        mPaint = new GreyscalePaint();
        mPaint.setColor(0xFF000000);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onRelease() {
        mPaint = null;
        mMoveButtonDrawable = null;
        mArrowDrawable = null;
        mPressText = null;
        mRecoveryText = null;
        mKnowText = null;
    }

    @Override
    protected void onCreateViews() {
        Resources res = InputCoreManager.getApplication().getResources();
        if (res != null) {
            mMoveButtonDrawable = (BitmapDrawable) res.getDrawable(R.drawable.float_mode_move_button_normal);
            if (ThemeColors.isBlackSkinAvailable()) {
                // When the black skin is available, the arrow image comes from ThemeColors instead
                // of the default drawable.
                mArrowDrawable = (BitmapDrawable) res.getDrawable(ThemeColors.getLayoutResource(10));
            } else {
                mArrowDrawable = (BitmapDrawable) res.getDrawable(R.drawable.close_float_hint_arrow);
            }

            if (DeviceUtil.isGreyscaleMode()) {
                // In greyscale mode the arrow bitmap is swapped for a greyscale copy; only the
                // arrow is converted, not the move-button image.
                final Bitmap bitmap = DeviceUtil.toGreyscale(mArrowDrawable.getBitmap());
                mArrowDrawable = new BitmapDrawable(res, bitmap);
            }

            mPressText = res.getString(R.string.close_float_press);
            mRecoveryText = res.getString(R.string.close_float_recovery);
            mKnowText = res.getString(R.string.close_float_ikonw);
        }
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
        // do nothing
    }
    @Override
    protected void onDownAt(int x, int y) {
        InputCoreManager.popupContainer.dismiss();
    }

    @Override
    protected void onPointerMove(MotionEvent event) {
        // do nothing
    }
    @Override
    protected void onMoveAt(int x, int y) {
        // do nothing
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
        // do nothing
    }
    @Override
    protected void onUpAt(int x, int y) {
        InputCoreManager.popupContainer.dismiss();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (canvas != null) {
            // The status bar height is taken as whatever the canvas clip is shorter than the full
            // screen, so the canvas is assumed to start just below it.
            mStatusBarHeight = InputCoreManager.screenHeight - canvas.getClipBounds().height();
            mContentTop = InputCoreManager.screenHeight - InputCoreManager.keyboardHeight - InputCoreManager.keyboardBottomMargin - mStatusBarHeight;

            // The order matters: drawButtons reads the arrow's bounds and drawHintText reads the
            // move button's bounds, both set by the step before.
            drawDimBackground(canvas);
            drawArrow(canvas);
            drawButtons(canvas);
            drawHintText(canvas);
        }
    }

    private final void drawDimBackground(Canvas canvas) {
        if (canvas != null) {
            final Rect rect = new Rect(0, mContentTop, InputCoreManager.screenWidth, InputCoreManager.screenHeight);
            mPaint.setColor(0xFF000000);
            // setAlpha after setColor leaves the black at half opacity; drawButtons later calls
            // setColor with a full-alpha white, which resets this.
            mPaint.setAlpha(0x80);
            canvas.drawRect(rect, mPaint);
        }
    }

    private final void drawArrow(Canvas canvas) {
        if (canvas != null && mArrowDrawable != null) {
            // The arrow starts a quarter of the top bar height below the content top and is one
            // third of the keyboard height tall.
            final int top = mContentTop + (InputCoreManager.topBarHeight >> 2);
            final int bottom = top + InputCoreManager.keyboardHeight / 3;

            final Bitmap bitmap = mArrowDrawable.getBitmap();
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            // The scale is the target height over the bitmap height, but never below 1. For
            // example, a 120x100 bitmap in a 200-pixel slot gives scale 2 and a 60-pixel width; in
            // a 50-pixel slot the scale stays 1 and the width stays 120.
            float scale = (bottom - top) / (0.0f + bitmapHeight);
            if (scale < 1.0f) {
                scale = 1.0f;
            }
            final int scaledBitmapWidth = (int) (bitmapWidth / scale);
            final int left = InputCoreManager.keyboardLeft + ((InputCoreManager.keyboardWidth - scaledBitmapWidth) >> 1);
            mArrowDrawable.setBounds(left, top, left + scaledBitmapWidth, bottom);
            mArrowDrawable.draw(canvas);
        }
    }

    private final void drawButtons(Canvas canvas) {
        if (canvas != null) {
            if (mMoveButtonDrawable != null) {
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setTextSize(21.0f * unitSize);
                mPaint.setColor(0xFFFFFFFF);

                final int arr[] = measureText(mPressText, mPaint);
                final int textHeight = arr[1];
                final int textWidth = arr[0];

                final Bitmap bitmap = mMoveButtonDrawable.getBitmap();
                final int bitmapWidth = bitmap.getWidth();
                final int bitmapHeight = bitmap.getHeight();
                // Dividing by this scale makes the button image as tall as the measured text line,
                // with its width scaled to match.
                final float scale = bitmapHeight / (0.0f + textHeight);
                final int scaledBitmapWidth = (int) (bitmapWidth / scale);
                final int scaledBitmapHeight = (int) (bitmapHeight / scale);

                final int space = measureText(mRecoveryText, mPaint)[0];

                // The row width is text, image, second text and two gaps of four spacing units
                // each, and left is chosen so that row sits centred on the keyboard.
                int left = InputCoreManager.keyboardLeft + ((InputCoreManager.keyboardWidth - (scaledBitmapWidth + space + textWidth +
                        (InputCoreManager.spacingUnit << 3))) >> 1);

                // y is a text baseline placed one image height plus four spacing units below the
                // arrow's bottom. This step needs drawArrow to have set the arrow's bounds.
                int y = mArrowDrawable.getBounds().bottom + scaledBitmapHeight + (InputCoreManager.spacingUnit << 2);

                canvas.drawText(mPressText, left, y, mPaint);
                left += textWidth + (InputCoreManager.spacingUnit << 2);

                // The image is shifted down four spacing units from the baseline, so its bottom is
                // y plus four units and its top is that minus the scaled height.
                mMoveButtonDrawable.setBounds(left, y - scaledBitmapHeight + (InputCoreManager.spacingUnit << 2), left + scaledBitmapWidth, y + (InputCoreManager.spacingUnit << 2));
                mMoveButtonDrawable.draw(canvas);
                canvas.drawText(mRecoveryText, left + scaledBitmapWidth + (InputCoreManager.spacingUnit << 2), y, mPaint);
            }
        }
    }

    private final void drawHintText(Canvas canvas) {
        mPaint.setTextSize(17.0f * unitSize);
        final int[] arr = measureText(mKnowText, mPaint);
        final int hintWidth = arr[0];
        final int hintHeight = arr[1];

        // button position
        int left = InputCoreManager.keyboardLeft + ((InputCoreManager.keyboardWidth - hintWidth) >> 1);
        // The frame is padded by eight spacing units on each side and three above and below the
        // text box.
        final int offset = InputCoreManager.spacingUnit << 3;
        final int offsetVertical = InputCoreManager.spacingUnit * 3;
        // The label is placed from the move button's bounds, so drawButtons must have run with a
        // non-null move-button drawable in the same frame.
        final int top = mMoveButtonDrawable.getBounds().bottom + hintHeight + offset;
        final RectF rect = new RectF(left - offset, top - offsetVertical, left + hintWidth + offset, top
                + hintHeight + offsetVertical);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2.0f);
        canvas.drawRoundRect(rect, 10, 10, mPaint);

        // button text
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Centre alignment puts the text at the frame's centre, and the baseline is lowered two
        // spacing units from the centre so the glyphs sit roughly in the middle.
        canvas.drawText(mKnowText, rect.centerX(), rect.centerY() + (InputCoreManager.spacingUnit << 1), mPaint);
    }

    /**
     * Returns {width, height}; the height is the rounded-up ascent-to-descent span plus 2 pixels.
     * Both values stay 0 when the text is null or empty or the paint is null.
     */
    private final int[] measureText(String text, Paint paint) {
        final int[] ret = new int[2];
        if (!TextUtils.isEmpty(text) && paint != null) {
            final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            final double fontHeight = Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2;
            ret[1] = (int) fontHeight;
            ret[0] = (int) paint.measureText(text);
        }
        return ret;
    }
}
