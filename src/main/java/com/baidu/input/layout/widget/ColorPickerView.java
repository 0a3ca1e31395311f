/*
 * Draws a horizontal color picker with three parts: a preview circle of the picked color, an
 * optional label, and two bars. The upper bar is a gradient of white, black and six hues; the
 * lower bar runs from black to the current color to white. onMeasure sizes the bars and thumb hit
 * areas through initBounds, onDraw paints them, and touch events move one thumb at a time,
 * recomputing pickedColor by interpolating the same stops the gradients use. A color set in code
 * becomes HSL values that place both thumbs, while a drag keeps pixel positions that are rescaled
 * when the size changes. The listener hears of a new color when a touch ends, and also from onDraw
 * while notifyImmediately is set.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.InputCoreManager;
import com.baidu.SystemFontTextPaint;

public class ColorPickerView extends View {
    private Paint paint;
    /**
     * Set by handleDown when the touch lands in a thumb's hit area and cleared by handleUp;
     * handleMove acts only while one of them is true.
     */
    private boolean hueDragging;
    private boolean saturationDragging;

    private int mHeight;
    private int mWidth;

    private int indicatorColor = 0xff2181d9;
    private int pickedColor = 0xffff0000;
    /**
     * Starts equal to pickedColor so nothing is reported until the color moves; updatePickedColor
     * resets it too, so colors set in code are not reported as changes.
     */
    private int lastNotifiedColor = pickedColor;
    private Paint gradientPaint;

    /**
     * Pixel offsets of the thumbs from the left edge of their bars, which stay between 0 and the
     * bar width.
     */
    private int huePosition;
    private int saturationPosition;
    private RectF hueRect;
    private RectF saturationRect;
    private RectF hueThumbRect;

    private RectF saturationThumbRect;
    private Shader hueShader;
    private Shader saturationShader;
    /**
     * Holds hue, saturation and lightness from rgbToHsv; only positionsFromHsv reads it.
     */
    private float[] hsv = new float[3];
    /**
     * True while thumb positions should come from hsv; a drag clears it and updatePickedColor sets
     * it again.
     */
    private boolean positionsFromColor = true;

    /**
     * Order matters. The position formulas in positionsFromHsv assume white and black
     * are the first two stops and the six hues follow, giving seven equal segments.
     */
    private int[] hueColors = new int[]{
        0xffffffff,
        0xff000000,
        0xffff0000,
        0xffffff00,
        0xff00ff00,
        0xff00ffff,
        0xff0000ff,
        0xffff00ff,
    };
    /**
     * Stops of the lower bar, where index 1 is the middle color. handleMove replaces that stop in
     * place and updatePickedColor swaps in a new array. drawSaturationBar rebuilds its shader from
     * these stops on each draw.
     */
    private int[] saturationColors = new int[]{
        0xff000000,
        pickedColor,
        0xffffffff
    };

    private OnColorChangedListener colorChangedListener;
    private String pickedText;
    private boolean notifyImmediately = true;

    /**
     * Margin added around each thumb's hit area, set to one sixth of the view height in onMeasure.
     */
    private int thumbPadding;
    private int mTextColor = 0xff000000;
    /**
     * Zero means use the defaults; nonzero values are scaled by InputCoreManager.densityScale in
     * drawPickedText. The setters below do not invalidate, so their values show at the next draw.
     */
    private int textSize;
    private int textPos;

    /**
     * Sets the starting color; no rects exist until the first measure, so the thumbs are placed
     * then.
     */
    public ColorPickerView(Context context, int color) {
        super(context);
        updatePickedColor(color);

    }

    /**
     * Used when inflated from a layout, starting from the default red 0xffff0000.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updatePickedColor(pickedColor);
    }

    /**
     * Converting to HSL and setting positionsFromColor makes the next initBounds or
     * positionsFromHsv place the thumbs from this color. The new stop array puts the color in the
     * middle of the lower bar.
     */
    private void updatePickedColor(final int color) {
        pickedColor = color;
        lastNotifiedColor = pickedColor;
        rgbToHsv(pickedColor, hsv);
        positionsFromColor = true;

        saturationColors = new int[]{
            0xff000000,
            pickedColor,
            0xffffffff
        };
    }

    /**
     * Scratch value overwritten by both bar draws, first as half the bar height for the rounded
     * corners, then as the full bar height for the indicator circle radius.
     */
    int cornerRadius;

    /**
     * Paints are built only on the first call. Bars, thumb rects and shaders are rebuilt when
     * onMeasure clears them. Thumb positions are recomputed from hsv until a drag moves them, and
     * hsv changes only in updatePickedColor.
     */
    private void initBounds() {
        if (paint == null) {
            paint = new SystemFontTextPaint();
            paint.setAntiAlias(true);
        }
        if (gradientPaint == null) {
            gradientPaint = new SystemFontTextPaint();
            gradientPaint.setAntiAlias(true);
        }
        if (hueRect == null) {
            // Both bars span 0.38 to 0.94 of the width, leaving the left part for the preview
            // circle and label. The hue bar sits from 0.18 to 0.244 of the height and the lower
            // bar from 0.756 to 0.82, so both are 0.064 of the height tall.
            int paddingLeftRight = (int) (mWidth * 0.38);
            int paddingTopBottom = (int) (mHeight * 0.18);

            hueRect = new RectF(paddingLeftRight,
                paddingTopBottom,
                (int)(mWidth * 0.94), (int) (mHeight * 0.18 + mHeight * 0.064));
        }

        if (saturationRect == null) {
            int paddingLeftRight = (int) (mWidth * 0.38);

            saturationRect = new RectF(paddingLeftRight,
                (int)(mHeight * 0.82 - mHeight * 0.064),
                (int)(mWidth * 0.94), (int)(mHeight * 0.82));
        }
        // Dragged positions are kept; onMeasure scales them to the new size.
        if (positionsFromColor) {
            positionsFromHsv();
        }
        if (hueThumbRect == null) {
            // The hit area starts thumbPadding left of the thumb, runs one bar height plus
            // thumbPadding to its right, and reaches thumbPadding above and below the bar.
            hueThumbRect = new RectF(hueRect.left + huePosition - thumbPadding,
                hueRect.top - thumbPadding,
                hueRect.left + huePosition + hueRect.height() + thumbPadding,
                hueRect.bottom + thumbPadding);
        }

        if (saturationThumbRect == null) {
            saturationThumbRect = new RectF(saturationRect.left + saturationPosition - thumbPadding,
                saturationRect.top - thumbPadding,
                saturationRect.left + saturationPosition + saturationRect.height() + thumbPadding,
                saturationRect.bottom + thumbPadding);
        }

        // With null positions the stops are spaced evenly, which hueColorAt reproduces when it
        // turns a position back into a color.
        if (hueShader == null) {
            hueShader = new LinearGradient(hueRect.left, 0, hueRect.right, 0,
                hueColors, null, Shader.TileMode.MIRROR);
        }

        if (saturationShader == null) {
            saturationShader = new LinearGradient(saturationRect.left, 0,
                saturationRect.right, 0,
                saturationColors, null, Shader.TileMode.MIRROR);
        }
    }

    /**
     * hsv holds hue, saturation and HSL lightness, all 0..1. Greys sit on the hue bar's first
     * seventh, white at 0 and black at width/7, with the saturation thumb at width*0.5. Other
     * colors put each hue stop on its own seventh from red at 2/7, and lightness across the
     * black-picked-white bar. Example: width 560 and a grey with lightness 0.25 give
     * huePosition 60 and saturationPosition 280. saturationRect.width() works for the hue bar
     * because both bars span 0.38 to 0.94 of mWidth.
     */
    private void positionsFromHsv() {
        if (hsv[1] == 0) {
            huePosition = (int) (saturationRect.width() * 1.0f / 7.0f * (1 - hsv[2]));
            saturationPosition = (int) (saturationRect.width() * hsv[0]);
        } else {
            huePosition = (int) Math.min(saturationRect.width(), saturationRect.width() * 2.0f / 7.0f + hsv[0] * saturationRect.width() * 6 / 7.0f);
            saturationPosition = (int) (saturationRect.width() * hsv[2]);
        }
    }

    /**
     * Computes HSL rather than HSV, each part in 0..1. Greys get hue 0.5, which positionsFromHsv
     * uses to center the lower thumb. Example: 0xff0000ff gives max 1 and min 0, so lightness 0.5
     * and saturation 1/(2-1) = 1. The deltas are r 0.667, g 0.667 and b 0.5, and since blue is
     * max, hue = 2/3 + 0.667 - 0.667 = 2/3.
     */
    private void rgbToHsv(int rgb, float[] hsv) {
        float r = Color.red(rgb) / 255f;
        float g = Color.green(rgb) / 255f;
        float b = Color.blue(rgb) / 255f;

        float min = Math.min(r, Math.min(g, b));
        float max = Math.max(r, Math.max(g, b));
        float c = max - min;

        float h = 0f, s, l;

        l = (max + min) / 2;

        if (c == 0) {
            h = 0.5f;
            s = 0f;
        } else {
            if (l < 0.5) s = c / (max + min);
            else s = c / (2 - max - min);

            float delta_r = (((max - r) / 6f) + (c / 2f)) / c;
            float delta_g = (((max - g) / 6f) + (c / 2f)) / c;
            float delta_b = (((max - b) / 6f) + (c / 2f)) / c;

            if (r == max) h = delta_b - delta_g;
            else if (g == max) h = (1 / 3f) + delta_r - delta_b;
            else if (b == max) h = (2 / 3f) + delta_g - delta_r;

            // Wraps hue back into 0..1; a red with more blue than green comes out negative here.
            if (h < 0f) h += 1f;
            if (h > 1f) h = h - 1f;
        }

        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = l;
    }


    /**
     * The listener is called from handleUp and, while notifyImmediately is true, from onDraw.
     */
    public void setOnColorChangedLisner(final OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read before the rects are cleared so dragged positions can be scaled from the old bar
        // width to the new one.
        final float oldBarWidth = saturationRect == null ? 0 : saturationRect.width();
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        thumbPadding = mHeight / 6;
        // Clearing these makes initBounds rebuild every rect and shader for the new size.
        hueRect = null;
        saturationRect = null;
        hueThumbRect = null;
        saturationThumbRect = null;
        hueShader = null;
        saturationShader = null;
        initBounds();
        if (!positionsFromColor && oldBarWidth > 0) {
            // Keeps a dragged thumb at the same fraction of the bar: a huePosition of 200 on a
            // 560-pixel bar becomes 100 on a 280-pixel bar.
            huePosition = (int) (huePosition * saturationRect.width() / oldBarWidth);
            saturationPosition = (int) (saturationPosition * saturationRect.width() / oldBarWidth);
            updateThumbRects();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (pickedText != null) {
            drawPickedText(canvas);
        }
        drawPreviewCircles(canvas);
        drawHueBar(canvas);
        drawSaturationBar(canvas);

        // lastNotifiedColor is not updated here, so the listener is called on each draw while
        // pickedColor differs from it, until handleUp or updatePickedColor records the color.
        if (notifyImmediately) {
            if (pickedColor != lastNotifiedColor && colorChangedListener != null) {
                colorChangedListener.onColorChanged(pickedColor);
            }
        }
    }

    private void drawPickedText(final Canvas canvas) {
        if (pickedText != null) {
            paint.setColor(mTextColor);
            if (textSize != 0) {
                paint.setTextSize(textSize * InputCoreManager.densityScale);
            } else {
                // Without a set size the text is a 24th of the width in whole pixels: 480 wide
                // gives 20.
                paint.setTextSize(mWidth / 24);
            }
            if (textPos != 0) {
                // The baseline sits at the hue bar's vertical center. By default the text starts
                // above the preview circle's center, at 0.15 of the width.
                canvas.drawText(pickedText, textPos * InputCoreManager.densityScale, hueRect.centerY(), paint);
            } else {
                canvas.drawText(pickedText, (int)(mWidth * 0.15), hueRect.centerY(), paint);
            }
        }
    }

    private void drawPreviewCircles(final Canvas canvas) {
        canvas.save();
        paint.setColor(pickedColor);
        paint.setAntiAlias(true);
        // With a label, a smaller circle (radius a sixth of the height) sits at two thirds of the
        // height below the text. Without one, the circle is vertically centered with radius a
        // quarter of the height. Either way it is filled with pickedColor, then outlined in grey.
        if (pickedText != null) {
            canvas.drawCircle((int)(mWidth * 0.15), mHeight * 2 / 3, mHeight / 6, paint);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(0xff888888);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle((int)(mWidth * 0.15), mHeight * 2 / 3, mHeight / 6, paint);
        } else {
            canvas.drawCircle((int)(mWidth * 0.15), mHeight / 2, mHeight / 4, paint);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(0xff888888);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle((int)(mWidth * 0.15), mHeight / 2, mHeight / 4, paint);
        }
    }

    private void drawHueBar(final Canvas canvas) {
        // Half the bar height as corner radius rounds the ends into semicircles.
        cornerRadius = (int) (hueRect.height() / 2.0f);

        gradientPaint.setShader(hueShader);
        canvas.drawRoundRect(hueRect, cornerRadius, cornerRadius, gradientPaint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(0xff888888);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(hueRect, cornerRadius, cornerRadius, paint);


        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setColor(0xffffffff);

        //white line
        canvas.drawLine(hueRect.left + huePosition - 2,
            hueRect.top - 2,
            hueRect.left + huePosition - 2,
            hueRect.bottom + 2, paint);

        canvas.drawLine(hueRect.left + huePosition + 2,
            hueRect.top - 2,
            hueRect.left + huePosition + 2,
            hueRect.bottom + 2, paint);

        paint.setColor(indicatorColor);
        cornerRadius = (int) hueRect.height();
        canvas.drawCircle(hueRect.left + huePosition, hueRect.bottom + cornerRadius + 2,
            cornerRadius, paint);

        canvas.drawLine(hueRect.left + huePosition,
            hueRect.top - 2,
            hueRect.left + huePosition,
            hueRect.bottom + 2, paint);
    }

    private void drawSaturationBar(final Canvas canvas) {
        // Uses the hue bar's height for the corners; both bars have the same height.
        cornerRadius = (int) (hueRect.height() / 2.0f);

        // Rebuilt on each draw so the middle stop follows saturationColors, which drags and
        // updatePickedColor change between measures.
        saturationShader = new LinearGradient(saturationRect.left, 0,
            saturationRect.right, 0,
            saturationColors, null,
            Shader.TileMode.MIRROR);

        gradientPaint.setShader(saturationShader);
        canvas.drawRoundRect(saturationRect, cornerRadius, cornerRadius, gradientPaint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(0xff888888);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(saturationRect, cornerRadius, cornerRadius, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setColor(0xffffffff);

        //white line
        canvas.drawLine(saturationRect.left + saturationPosition - 2,
            saturationRect.top - 2,
            saturationRect.left + saturationPosition - 2,
            saturationRect.bottom + 2, paint);

        canvas.drawLine(saturationRect.left + saturationPosition + 2,
            saturationRect.top - 2,
            saturationRect.left + saturationPosition + 2,
            saturationRect.bottom + 2, paint);

        paint.setColor(indicatorColor);
        cornerRadius = (int) saturationRect.height();
        canvas.drawCircle(saturationRect.left + saturationPosition,
            saturationRect.bottom + cornerRadius + 2, cornerRadius, paint);

        canvas.drawLine(saturationRect.left + saturationPosition,
            saturationRect.top - 2,
            saturationRect.left + saturationPosition,
            saturationRect.bottom + 2, paint);
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // getAction is not masked, so pointer actions of extra fingers fall to the default case.
        // Returning true keeps the rest of this gesture's events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel ends a drag the same way as lifting the finger, including the listener call.
            case MotionEvent.ACTION_UP:
                handleUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            default:
                break;
        }
        return true;
    }

    private void handleDown(final MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Only a touch inside a thumb's hit area starts a drag; touches elsewhere on the bars do
        // nothing. The hue thumb is tested first, so it wins where the two areas overlap.
        if (hueThumbRect.contains(x, y)) {
            hueDragging = true;
        } else if (saturationThumbRect.contains(x, y)) {
            saturationDragging = true;
        }
    }

    private void handleMove(final MotionEvent event) {
        int x = (int) event.getX();
        if (hueDragging) {
            // Clamps x to the bar so huePosition stays between 0 and the bar width.
            x = x <= hueRect.left ? (int) hueRect.left : (x >= hueRect.right ? (int) hueRect.right
                : x);
            huePosition = (int) (x - hueRect.left);
            // The hue color becomes the lower bar's middle stop. pickedColor is then read from the
            // lower bar at the unchanged saturationPosition, so the shade chosen there is kept for
            // the new hue.
            pickedColor = hueColorAt(hueColors, huePosition);
            saturationColors[1] = pickedColor;
            pickedColor = saturationColorAt(saturationColors, saturationPosition);
            positionsFromColor = false;

            updateThumbRects();
            invalidate();
        } else if (saturationDragging) {
            x = x <= saturationRect.left ? (int) saturationRect.left :
                (x >= saturationRect.right ? (int) saturationRect.right : x);
            saturationPosition = (int) (x - saturationRect.left);
            // The middle stop is recomputed from huePosition, since updatePickedColor may have put
            // the exact picked color there rather than the hue bar's color at that offset.
            saturationColors[1] = hueColorAt(hueColors, huePosition);
            pickedColor = saturationColorAt(saturationColors, saturationPosition);
            positionsFromColor = false;
            updateThumbRects();
            invalidate();
        }
    }

    /**
     * Moves both hit areas to follow the current positions; it needs the rects from initBounds, so
     * it works only after a measure.
     */
    private void updateThumbRects() {
        hueThumbRect.set(hueRect.left + huePosition - thumbPadding,
            hueRect.top - thumbPadding,
            hueRect.left + huePosition + hueRect.height() + thumbPadding,
            hueRect.bottom + thumbPadding);

        saturationThumbRect.set(saturationRect.left + saturationPosition - thumbPadding,
            saturationRect.top - thumbPadding,
            saturationRect.left + saturationPosition + saturationRect.height() + thumbPadding,
            saturationRect.bottom + thumbPadding);
    }

    private void handleUp(final MotionEvent event) {
        saturationDragging = false;
        hueDragging = false;
        //notify listener
        if (pickedColor != lastNotifiedColor) {
            if (colorChangedListener != null) {
                lastNotifiedColor = pickedColor;
                colorChangedListener.onColorChanged(pickedColor);
            }
        }
    }

    public void setTextForPickedColor(final String txt) {
        pickedText = txt;
        invalidate();
    }

    public void setTextColor(final int color) {
        mTextColor = color;
    }

    public void setTextFontSize(final int size) {
        textSize = size;
    }

    public void setTextPos(final int pos) {
        textPos = pos;
    }

    public void setColorPicked(final int color) {
        updatePickedColor(color);
        // Before the first measure the rects are null, and initBounds derives the positions from
        // hsv instead.
        if (saturationThumbRect != null) {
            positionsFromHsv();
            updateThumbRects();
        }
        invalidate();
    }

    public void setListnerBeCalledImmediate(boolean isImmediate) {
        notifyImmediately = isImmediate;
    }

    /**
     * Maps a pixel offset to a color by linear interpolation between evenly spaced stops. Example:
     * width 560 and position 200 give pos 2.5, so i is 2 (red), the next stop is yellow and t is
     * 0.5; green becomes round(127.5) = 128, giving 0xffff8000. Offsets at or past either end
     * return the end stops, which also keeps i + 1 inside the array.
     */
    private int hueColorAt(final int[] sliderTrailColors, final float position) {
        float p = position / hueRect.width();
        if (position <= 0) {
            return sliderTrailColors[0];
        } else if (position >= hueRect.width()) {
            return sliderTrailColors[sliderTrailColors.length - 1];
        } else {
            float pos = p * (sliderTrailColors.length - 1);
            int i = (int) pos;
            //取整
            float t = pos - i;

            int c0 = sliderTrailColors[i];
            int c1 = sliderTrailColors[i + 1];
            int alphaSource = lerpChannel(Color.alpha(c0), Color.alpha(c1), t);
            int redSource = lerpChannel(Color.red(c0), Color.red(c1), t);
            int greenSource = lerpChannel(Color.green(c0), Color.green(c1), t);
            int blueSource = lerpChannel(Color.blue(c0), Color.blue(c1), t);
            return Color.argb(alphaSource, redSource, greenSource, blueSource);
        }
    }


    /**
     * The left half runs from black to the middle stop, the right half from the middle stop to
     * white. Example: width 560, position 140 and red in the middle give t 0.5 and 0xff800000.
     * Position 280 takes the right branch with t 0 and returns the middle color exactly.
     */
    private int saturationColorAt(final int[] sliderTrailColors, final float position) {
        int c0, c1;
        float t;
        if (position < saturationRect.width() / 2) {
            c0 = sliderTrailColors[0];
            c1 = sliderTrailColors[1];
            t = position / (saturationRect.width() * 0.5f);
        } else {
            c0 = sliderTrailColors[1];
            c1 = sliderTrailColors[2];
            t = (position - saturationRect.width() * 0.5f) / (saturationRect.width() * 0.5f);
        }
        int alphaSource = lerpChannel(Color.alpha(c0), Color.alpha(c1), t);
        int redSource = lerpChannel(Color.red(c0), Color.red(c1), t);
        int greenSource = lerpChannel(Color.green(c0), Color.green(c1), t);
        int blueSource = lerpChannel(Color.blue(c0), Color.blue(c1), t);
        return Color.argb(alphaSource, redSource, greenSource, blueSource);
    }

    /**
     * Rounding the step means t 0 returns current and t 1 returns target exactly.
     */
    private int lerpChannel(final int current, final int target, final float t) {
        return current + Math.round(t * (target - current));
    }

    /**
     * After a drag this is the interpolated color from the lower bar, not the hue bar color.
     */
    public int getColorPicked() {
        return pickedColor;
    }

    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // The announced text is a constant, so it is the same whichever color is picked.
        final String ttsText = "调色板当前颜色为默认色";
        if (!TextUtils.isEmpty(ttsText)) {
            event.getText().add(ttsText);
        }
    }

    /**
     * Receives the full ARGB color, alpha included.
     */
    public interface OnColorChangedListener {
        void onColorChanged(final int color);
    }
}
