/*
 * Draws a horizontal divider with an upward arrow under a cached key rect, for one skin type only.
 * The constructors set colours or paints. initResources then fills in default paints, loads the
 * two arrow images from a directory chosen by unit size and computes the arrow's x offset.
 * Measurement fixes the height to the arrow border image when it exists. onDestroy recycles both
 * bitmaps, after which drawing shows only the line to the left of the arrow and getArrowHeight
 * returns 0.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

import com.baidu.GreyscalePaint;
import com.baidu.ArrowPopupBase;
import com.baidu.BaseManager;
import com.baidu.BaseFileUtils;
import com.baidu.HelperHolder;
import com.baidu.InputCoreManager;
import com.baidu.IoUtils;
import com.baidu.SkinManager;

public class SplitLineView extends View {
    private Bitmap arrowBitmap, arrowBorderBitmap;
    private Rect bounds;
    private Paint mLinePaint, shadowPaint;
    private int arrowX, lineColor, shadowColor;
    private boolean arrowVisible = true;

    public SplitLineView(Context context, int shadowColor, int lineColor) {
        super(context);
        // This constructor builds the line paint from lineColor, so initResources adds only the
        // shadow paint.
        this.arrowVisible = false;
        this.shadowColor = shadowColor;
        this.lineColor = lineColor;

        this.mLinePaint = new GreyscalePaint();
        this.mLinePaint.setStyle(Paint.Style.FILL);
        this.mLinePaint.setStrokeWidth(1.0F);
        this.mLinePaint.setAntiAlias(true);
        this.mLinePaint.setColor(lineColor);
        initResources();

    }

    public SplitLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * No paints are passed here, so initResources builds a default translucent line paint and a
     * shadow from shadowColor.
     */
    public SplitLineView(Context context, boolean arrowVisible, int shadowColor, int lineColor) {
        super(context);
        this.arrowVisible = arrowVisible;
        this.shadowColor = shadowColor;
        this.lineColor = lineColor;
        initResources();
    }

    public SplitLineView(Context context, boolean arrowVisible, Paint shadowPaint, Paint linePaint) {
        super(context);

        this.arrowVisible = arrowVisible;

        this.shadowPaint = shadowPaint;
        this.mLinePaint = linePaint;

        initResources();
    }

    private void initResources() {
        String upImagePath;
        Context applicationContext;
        this.bounds = new Rect();

        if (this.mLinePaint == null) {
            this.mLinePaint = new GreyscalePaint();
            this.mLinePaint.setStyle(Paint.Style.FILL);
            this.mLinePaint.setStrokeWidth(1.0F);
            this.mLinePaint.setAntiAlias(true);
            this.mLinePaint.setColor(ArrowPopupBase.translucentColor);
            this.mLinePaint.setAlpha(153);
        }

        if (this.shadowPaint == null) {
            this.shadowPaint = new GreyscalePaint();
            // & binds tighter than |, so the shadow keeps shadowColor's RGB with alpha forced to
            // 0x80. For example, 0xFF123456 becomes 0x80123456.
            this.shadowPaint.setColor(0x80000000 | this.shadowColor & 0xFFFFFF);
        }

        if (InputCoreManager.cachedRect != null) {
            // The arrow's left edge sits arrowWidth to the left of the cached rect's centre, in
            // keyboard coordinates. For example, a centre of 300, a keyboard left of 20 and an
            // arrowWidth of 15 give 265. Without a cached rect it stays 0.
            this.arrowX = (InputCoreManager.cachedRect.centerX() - InputCoreManager.keyboardLeft - ArrowPopupBase.arrowWidth);
        }

        if ((InputCoreManager.inputTypeHolder != null) && (InputCoreManager.inputTypeHolder.getType() == 2) &&
                (InputCoreManager.imeService != null) &&
                (InputCoreManager.imeService.candidateView != null)) {
            InputCoreManager.imeService.candidateView.refreshCandidates(false);
        }
        String dirPath = BaseManager.getDirPath(ArrowPopupBase.unitSize, true);
        upImagePath = dirPath + "pop_arrow_up.png";
        applicationContext = InputCoreManager.getApplication();

        this.arrowBitmap = decodeAndClose(BaseFileUtils.openFile(applicationContext, upImagePath));

        if (this.arrowBitmap != null) {
            // extractAlpha keeps only the alpha channel, so the drawing paint's colour tints the
            // image.
            this.arrowBitmap = this.arrowBitmap.extractAlpha();
        }

        upImagePath = dirPath + "pop_arrow_up_border.png";

        this.arrowBorderBitmap = decodeAndClose(BaseFileUtils.openFile(InputCoreManager.getApplication(), upImagePath));

        if (this.arrowBorderBitmap != null) {
            this.arrowBorderBitmap = this.arrowBorderBitmap.extractAlpha();
        }
    }

    /**
     * The stream is closed in finally, so it is released even if decoding throws.
     */
    private static Bitmap decodeAndClose(InputStream in) {
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public int getArrowHeight() {
        // Returns the taller of the two arrow images, or 0 if either one failed to load or was
        // recycled.
        if ((this.arrowBitmap == null) || (this.arrowBorderBitmap == null)) {
            return 0;
        }
        int arrowHeight = this.arrowBitmap.getHeight();
        int height = this.arrowBorderBitmap.getHeight();

        if (arrowHeight > height) {
            height = arrowHeight;
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // With the border image loaded, the height ignores the spec and equals that image's
        // height. Otherwise the spec decides, and bounds copies it.
        if (this.arrowBorderBitmap != null) {
            this.bounds.set(0, 0, width, this.arrowBorderBitmap.getHeight());
            setMeasuredDimension(width, this.bounds.height());
        } else {
            this.bounds.set(0, 0, width, height);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (SkinManager.getSkin().getSkinType() == 2) {
            drawArrowAndSplitLine(canvas);
        }
    }

    protected void drawArrowAndSplitLine(Canvas canvas) {
        // If this draws before measurement, bounds falls back to screen width by border height.
        if ((this.bounds.isEmpty()) && (this.arrowBorderBitmap != null)) {
            this.bounds.set(0, 0, InputCoreManager.screenWidth, this.arrowBorderBitmap.getHeight());
        }
        // Alpha is set to 153 of 255, about 60%, on every draw, including for paints passed in.
        this.mLinePaint.setAlpha(153);
        canvas.drawLine(this.bounds.left, this.bounds.bottom, this.arrowX, this.bounds.bottom, this.mLinePaint);

        if ((this.arrowBitmap != null) && (this.arrowBorderBitmap != null)) {
            // The right segment starts after the border image's width, leaving a gap that the
            // arrow fills. The shadow goes first so the border draws over it, and both are
            // bottom-aligned to the line.
            canvas.drawLine(this.arrowX + this.arrowBorderBitmap.getWidth(), this.bounds.bottom,
                    this.bounds.right, this.bounds.bottom, this.mLinePaint);

            canvas.drawBitmap(this.arrowBitmap, this.arrowX, this.bounds.bottom - this.arrowBitmap.getHeight(), this.shadowPaint);

            canvas.drawBitmap(this.arrowBorderBitmap, this.arrowX, this.bounds.bottom - this.arrowBorderBitmap.getHeight(), this.mLinePaint);
        }
    }

    public void onDestroy() {
        // The bitmaps are set to null after recycling, so later draws and getArrowHeight skip
        // them.
        if (this.arrowBitmap != null) {
            this.arrowBitmap.recycle();
            this.arrowBitmap = null;
        }
        if (this.arrowBorderBitmap != null) {
            this.arrowBorderBitmap.recycle();
            this.arrowBorderBitmap = null;
        }
    }
}
