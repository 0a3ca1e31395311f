/*
 * Draws a dimmed full-screen overlay that shows how to use a floating window's slide bar.
 * configure() must run before drawing, because it clamps the bar position and builds every rect
 * and position that onDraw() reads. When the hint is on the right side, onDraw() mirrors the area
 * patches, the hand and the arrow about the bar's right edge. Touches go to SlideHintHelper, which
 * draws the confirm button and calls back onHintDismissed(). onDestory() recycles the bitmaps.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input_heisha.R;

public class SlideHintView extends View implements SlideHintHelper.HintCallback
{
    /**
     * Pixel sizes scaled by ImeEnv.density, so at density 2 the margin is 16 and rectWidth is 160.
     * configure() replaces this object and turns margin, iconOffset and textX from lengths into
     * absolute x positions.
     */
    class HintSizes
    {
        public int margin = (int)(8.0F * ImeEnv.density);
        public int textSize = (int)(ImeEnv.density * 14F);
        public int iconOffset = (int)(42.0F * ImeEnv.density);
        public int rectWidth = (int)(80.0F * ImeEnv.density);
        public int rectHeight = (int)(30F * ImeEnv.density);
        public int textX = (int)(15F * ImeEnv.density);

        public HintSizes() {}
    }
    private Context mContext;
    private Paint textPaint;
    private Bitmap handBitmap;
    private Bitmap arrowBitmap;
    private Rect barRect;
    private Rect slideRect;
    private NinePatch area1Patch;
    private NinePatch rightAreaPatch;
    private Rect rightAreaRect;
    private HintSizes sizes;
    private String leftToRightHint;
    private String openMenuHint;
    private String slipHint;
    /**
     * When false, the patches, hand and arrow are drawn mirrored toward the right edge, and the
     * text is right-aligned.
     */
    private boolean isLeft;
    private Matrix matrix;
    private String knownHint;
    private Rect hintRect;
    private SlideHintHelper hintHelper;
    private int barHeight;
    private int offsetY;
    private boolean isAltLayout;
    public SlideHintView(final Context context)
    {
        super(context);
        mContext = context;
        textPaint = new SystemFontTextPaint();
        textPaint.setAntiAlias(true);
        sizes = new HintSizes();
        textPaint.setTextSize(sizes.textSize);
        slipHint = mContext.getResources().getString(R.string.float_hint_slip_area);
        openMenuHint = mContext.getResources().getString(R.string.float_hint_open_menu);
        knownHint = mContext.getResources().getString(R.string.float_hint_kown);
        matrix = new Matrix();
        handBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.float_slip_hint_hand);
        arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.float_slip_hint_arrow);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.float_slip_hint_area1);
        area1Patch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        hintHelper = new SlideHintHelper(mContext, this);
    }
    /*
     * isLeft     提示显示在左侧或是右侧
     * left        操作区顶部y坐标
     * width      操作区域宽度
     * height     操作区域高度
     * altHeight  拾取可移动区域高度
     * origY     可拾取区域在操作区内的y轴偏移
     */
    public void configure(boolean isLeft, int left, int width
            , int height, int altHeight, int origY, boolean isAltLayout)
    {
        // In the alt layout, only an altHeight-tall band can be grabbed, and its offset is clamped
        // to [0, height - altHeight]. For example, height 300, altHeight 100 and origY 250 give
        // offsetY 200.
        this.isAltLayout = isAltLayout;
        if(!this.isAltLayout)
        {
            barHeight = height;
            offsetY = 0;
        } else
        {
            barHeight = altHeight;
            offsetY = origY;
            offsetY = offsetY < 0 ? 0 : offsetY;
            offsetY = offsetY <= height - altHeight ? offsetY : height - altHeight;
        }
        // Keeps the bar on screen above the status bar. With screenHeight 1920, height 300 and a
        // 60 px status bar, top is capped at 1560.
        if(left < 0)
            left = 0;
        else if(left > ImeEnv.screenHeight - height - UiUtils.getStatusBarHeight(mContext))
            left = ImeEnv.screenHeight - height - UiUtils.getStatusBarHeight(mContext);
        this.isLeft = isLeft;
        barRect = new Rect(0, left, ImeEnv.screenWidth, left + height);
        slideRect = new Rect(0, left + offsetY, 0 + width, left + offsetY + barHeight);
        leftToRightHint = mContext.getResources().getString(R.string.float_hint_left_to_right);
        // Puts the button just below the bar's centre: it starts at the centre on the left side
        // and ends there on the right side. Its top sits 14 dp below the centre.
        int x = (int) (isLeft ? barRect.centerX() : barRect.centerX() - sizes.rectWidth);
        int y = (int) (barRect.centerY() + ImeEnv.density * 14F);
        hintRect = new Rect(x, y
                             , (int) (x + sizes.rectWidth)
                             , (int) (y + sizes.rectHeight));
        // A fresh instance stops repeated configure() calls from stacking the offsets added below.
        sizes = new HintSizes();
        // margin becomes the x just past the slide area, then is mirrored from the right edge for
        // the right side. With width 40 at density 2 it is 56, or 1024 on a 1080-wide bar.
        sizes.margin += slideRect.width();
        if(!isLeft)
        {
            sizes.margin = barRect.right - sizes.margin;
            sizes.iconOffset = barRect.right - sizes.iconOffset;
        }
        // The right-area patch is built on the first configure only; its rect follows the
        // current bar on every call.
        if(rightAreaPatch == null)
        {
            Bitmap areaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_slip_hint_area2);
            rightAreaPatch = new NinePatch(areaBitmap, areaBitmap.getNinePatchChunk(), null);
        }
        // The right-area rect starts where the slide area ends and covers the same vertical band
        // as slideRect.
        rightAreaRect = new Rect(slideRect.right, barRect.top + offsetY
                        , slideRect.right + rightAreaPatch.getWidth()
                        , (barRect.top + offsetY) + barHeight);
        // The text x sits 15 dp from the centre, toward the hand's side. It pairs with the
        // LEFT/RIGHT alignment set in onDraw().
        sizes.textX = (int) (barRect.centerX() + (!isLeft ? sizes.textX : -sizes.textX));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawColor(0xd8000000);
        if(!isLeft)
        {
            canvas.save();
            // The matrix maps x to barRect.right - x, so rects laid out from x = 0 land against
            // the right edge.
            matrix.setScale(-1.0F, 1.0F);
            matrix.postTranslate(barRect.right, 0.0F);
            canvas.setMatrix(matrix);
        }
        if(slideRect != null && area1Patch != null)
            area1Patch.draw(canvas, slideRect, textPaint);
        if(rightAreaRect != null && rightAreaPatch != null)
            rightAreaPatch.draw(canvas, rightAreaRect, textPaint);
        // Restoring here keeps the text below from being mirrored.
        if(!isLeft)
            canvas.restore();
        if(!isAltLayout)
            drawSlipText(canvas);
        if(handBitmap != null && !handBitmap.isRecycled())
        {
            if(!isLeft)
            {
                matrix.setScale(-1.0F, 1.0F);
                // With the -1 scale, the hand covers [iconOffset - width, iconOffset], which flips
                // it toward the right edge. In both cases it is vertically centred on the bar.
                matrix.postTranslate(sizes.iconOffset, barRect.centerY() - (handBitmap.getHeight() >> 1));
            }
            else
                matrix.setTranslate(sizes.iconOffset, barRect.centerY() - (handBitmap.getHeight() >> 1));
            canvas.drawBitmap(handBitmap, matrix, textPaint);
        }
        if(arrowBitmap != null && !arrowBitmap.isRecycled())
        {
            if(!isAltLayout)
            {
                if(!isLeft)
                {
                    matrix.setScale(-1.0F, 1.0F);
                    matrix.postTranslate(barRect.right, barRect.centerY() - (handBitmap.getHeight() >> 1));
                }
                else
                    matrix.setTranslate(0.0F, barRect.centerY() - (handBitmap.getHeight() >> 1));
                canvas.drawBitmap(arrowBitmap, matrix, textPaint);
            } else
            {
                // In the alt layout, the arrow is centred on the grabbable band rather than on the
                // whole bar.
                if(!isLeft)
                {
                    matrix.setScale(-1.0F, 1.0F);
                    matrix.postTranslate(barRect.right,
                            barRect.top + offsetY + (barHeight >> 1) - (arrowBitmap.getHeight() >> 1));
                }
                else
                    matrix.setTranslate(0.0F, barRect.top + offsetY + (barHeight >> 1) - (arrowBitmap.getHeight() >> 1));
                canvas.drawBitmap(arrowBitmap, matrix, textPaint);
            }
        }
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(isLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // Two instruction lines above the bar centre. The first baseline is 3.5 text sizes up and
        // the second is 1 text size up; with textSize 28 these are 98 and 28 px above the centre.
        canvas.drawText(leftToRightHint, sizes.textX
                        , barRect.centerY() - (sizes.textSize << 2) + (sizes.textSize >> 1), textPaint);
        canvas.drawText(openMenuHint, sizes.textX
                        , barRect.centerY() - sizes.textSize, textPaint);
        // The helper draws the acknowledgement button into hintRect, which is the same rect it
        // hit-tests in onTouchEvent().
        hintHelper.drawButton(canvas, knownHint, hintRect, sizes.textSize, textPaint);
    }

    private void drawSlipText(Canvas canvas)
    {
        textPaint.setColor(0xff4392db);
        textPaint.setTextAlign(isLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // Draws the text vertically, one character per line, starting 1.5 text sizes above the
        // right area's centre. For a four-character string with textSize 28, the baselines are at
        // centre -42, -14, +14 and +42.
        int y =  rightAreaRect.centerY() - (sizes.textSize << 1) + (sizes.textSize >> 1);
        if(slipHint != null)
            for(int i = 0; i < slipHint.length();)
            {
                int next = i + 1;
                String text = slipHint.substring(i, next);
                canvas.drawText(text, (float) sizes.margin, y, textPaint);
                i = next;
                y += sizes.textSize;
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true makes the overlay take every touch, so nothing reaches the window
        // beneath. Only the helper decides, via hintRect, what counts as a button press.
        hintHelper.handleTouch(event, this, hintRect);
        return true;
    }

    public void onDestory()
    {
        // After this, onDraw() skips the recycled bitmaps and the nulled patches.
        recycleBitmap(handBitmap);
        recycleBitmap(arrowBitmap);
        rightAreaPatch = null;
        area1Patch = null;
        if(hintHelper != null)
            hintHelper.release();
    }

    private void recycleBitmap(Bitmap bitmap)
    {
        if(bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    @Override
    public void onHintDismissed()
    {
        // Marks the hint as dismissed first, then brings back and redraws the floating window.
        ClipStore.getInstance(mContext).dismissSlideHint();
        ClipStore.getInstance(mContext).restoreFloatWindow();
        ClipStore.getInstance(mContext).refreshFloatWindow();
    }
}
