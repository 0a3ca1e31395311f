/*
 * Draws an animated circular progress spinner: an arc whose start and end trims chase each other
 * around a ring while the whole drawable rotates, with an optional arrowhead near the arc's end.
 * One infinite Animation, started on the host view, drives everything from applyTransformation: it
 * updates the nested ProgressRing's trims, rotation and color and the drawable's own canvas
 * rotation. ProgressRing holds the geometry and paints and redraws through a Drawable.Callback
 * that forwards to this drawable. Each repeat saves the ring's current values as the baseline for
 * the next cycle and moves to the next color. Sizes are given in dp and scaled by display density.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.ArrayList;

public class LoadingDrawable extends Drawable implements Animatable {

    /**
     * Linear timing makes interpolatedTime the plain elapsed fraction of a cycle; the ease curve
     * is applied by hand inside each half of the cycle.
     */
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator easeInterpolator = new FastOutSlowInInterpolator();

    /**
     * Holds the animations that isRunning checks; createAnimation adds the single one.
     */
    private final ArrayList<Animation> animations = new ArrayList();
    /**
     * Pixel size from setDimensions, reported as the intrinsic size.
     */
    private double canvasHeight;
    private double canvasWidth;
    /**
     * A default palette with one entry; the ring needs at least one color because setColorIndex
     * reads colors[0].
     */
    private final int[] colors = {-16777216};
    /**
     * Lets ProgressRing invalidate and schedule through this drawable, so its changes redraw the
     * host.
     */
    private final Drawable.Callback callback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable drawable) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable drawable, Runnable runnable, long scheduleTime) {
            scheduleSelf(runnable, scheduleTime);
        }

        @Override
        public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
            unscheduleSelf(runnable);
        }
    };
    /**
     * Counts completed normal cycles from 0 to 4; each step moves the whole-drawable rotation on
     * by 216 degrees.
     */
    private float groupRotation;
    private Animation mAnimation;
    private Resources mResources;
    private final ProgressRing progressRing;
    /**
     * Canvas rotation in degrees, applied to the whole ring in draw.
     */
    private float rotation;
    /**
     * Set by start when an arc is still visible; while it is true each cycle shrinks that arc, and
     * the next repeat clears it.
     */
    boolean pendingRestart;
    private View view;

    public LoadingDrawable(Context context, View view) {
        this.view = view;
        mResources = context.getResources();
        this.progressRing = new ProgressRing(callback);
        this.progressRing.setColors(colors);
        // Called after the ring exists, because setDimensions configures it; the default is the
        // smaller 40 dp size.
        setSizeType(1);
        createAnimation();
    }

    public void setDimensions(double width, double height, double centerRadius,
                              double strokeWidth, float arrowWidth, float arrowHeight) {
        // Inputs are in dp and are multiplied by density. Example at density 2 with size type 1:
        // canvas 80 by 80 px, stroke 5, ring radius 17.5, arrow 20 by 10.
        float density = mResources.getDisplayMetrics().density;
        canvasWidth = width * density;
        canvasHeight = height * density;
        progressRing.setStrokeWidth((float) strokeWidth * density);
        progressRing.setCenterRadius(centerRadius * density);
        progressRing.setColorIndex(0);
        progressRing.setArrowDimensions(arrowWidth * density, arrowHeight * density);
        // Must follow setCenterRadius, since the inset is half the smaller canvas side minus the
        // radius: 40 - 17.5 = 22.5 in the example.
        progressRing.setInsets((int) canvasWidth, (int) canvasHeight);
    }

    public void setSizeType(int size) {
        // Type 0 selects the 56 dp spinner; any other value selects the 40 dp one.
        if (size == 0) {
            setDimensions(56.0, 56.0, 12.5, 3.0, 12.0F, 6.0F);
        } else {
            setDimensions(40.0, 40.0, 8.75, 2.5, 10.0F, 5.0F);
        }
    }

    public void setShowArrow(boolean show) {
        progressRing.setShowArrow(show);
    }

    public void setColorSchemeColors(int... colors) {
        // colors must not be empty; the index goes back to 0 so the first given color shows at
        // once.
        progressRing.setColors(colors);
        progressRing.setColorIndex(0);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) canvasHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) canvasWidth;
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saveCount = canvas.save();
        // Rotates the whole canvas about the bounds' center; save and restore also undo the extra
        // rotation drawArrow applies.
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        progressRing.draw(canvas, bounds);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        progressRing.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return progressRing.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        progressRing.setColorFilter(colorFilter);
    }

    void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        // True while any registered animation has started and not ended.
        ArrayList<Animation> animations = this.animations;
        int N = animations.size();
        for (int i = 0; i < N; i++) {
            Animation animation = animations.get(i);
            if (animation.hasStarted() && !animation.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void start() {
        mAnimation.reset();
        progressRing.storePreviousValues();
        // A visible arc (the trims differ) makes the first 666 ms cycle collapse it through
        // applyFinishTransform; otherwise the ring is reset to zero and normal 1332 ms cycles
        // begin.
        if (progressRing.getEndTrim() != progressRing.getStartTrim()) {
            pendingRestart = true;
            mAnimation.setDuration(666L);
            view.startAnimation(mAnimation);
        } else {
            progressRing.setColorIndex(0);
            progressRing.resetValues();
            mAnimation.setDuration(1332L);
            view.startAnimation(mAnimation);
        }
    }

    @Override
    public void stop() {
        // Removes the animation from the host view, then zeroes the rotation and trims and hides
        // the arrow, so the next start begins from a blank ring.
        view.clearAnimation();
        setRotation(0);
        progressRing.setShowArrow(false);
        progressRing.setColorIndex(0);
        progressRing.resetValues();
    }

    private float getStrokeAngle(ProgressRing ring) {
        // The stroke width as a fraction of the ring's circumference (2π times the radius), passed
        // through Math.toRadians; at density 2, 5 / (2π·17.5) ≈ 0.0455, which becomes ≈ 0.00079.
        return (float) Math.toRadians(
                ring.getStrokeWidth() / (6.283185307179586D * ring.getCenterRadius()));
    }

    // Blends each ARGB channel separately from startColor towards endColor.
    private int interpolateColor(float factor, int startColor, int endColor) {
        // Example for one channel: start 0, end 200 and factor 0.25 give 0 + 50 = 50; addition
        // binds tighter than shifting, so each channel's sum is shifted into place before the ORs.
        int startA = startColor >> 24 & 0xFF;
        int startR = startColor >> 16 & 0xFF;
        int startG = startColor >> 8 & 0xFF;
        int startB = startColor & 0xFF;
        int endA = endColor >> 24 & 0xFF;
        int endR = endColor >> 16 & 0xFF;
        int endG = endColor >> 8 & 0xFF;
        int endB = endColor & 0xFF;
        return startA + (int) ((endA - startA) * factor) << 24 |
                startR + (int) ((endR - startR) * factor) << 16 |
                startG + (int) ((endG - startG) * factor) << 8 |
                startB + (int) (factor * (endB - startB));
    }

    private void applyColorTransition(float transition, ProgressRing ring) {
        // The color changes only in the last quarter of a cycle: at 0.875 the factor is 0.5, half
        // way from the current palette color to the next.
        if (transition > 0.75F) {
            ring.setColor(interpolateColor((transition - 0.75F) / 0.25F,
                    ring.getStartColor(), ring.getNextColor()));
        }
    }

    private void applyFinishTransform(float interpolatedTime, ProgressRing ring) {
        applyColorTransition(interpolatedTime, ring);
        // The ring rotation is driven to the next whole number above previousRotation / 0.8; for
        // example, a previous rotation of 0.3 gives floor(0.375) + 1 = 1.
        float targetRotation = (float) (Math
                .floor(ring.getPreviousRotation() / MAX_PROGRESS_ANGLE) + 1.0D);
        float strokeAngle = getStrokeAngle(ring);
        // The start trim moves forward by this span, so by the cycle's end the arc has shrunk to
        // about one stroke angle while the end trim stays put.
        float ringAngle = ring.getPreviousEndTrim() - strokeAngle - ring.getPreviousStartTrim();
        ring.setStartTrim(ring.getPreviousStartTrim() + ringAngle * interpolatedTime);
        ring.setEndTrim(ring.getPreviousEndTrim());
        ring.setRotation(ring.getPreviousRotation() + (targetRotation -
                ring.getPreviousRotation()) * interpolatedTime);
    }

    private void createAnimation() {
        final ProgressRing ring = progressRing;
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // In this mode only the ring moves; the canvas rotation is left as it is.
                if (pendingRestart) {
                    applyFinishTransform(interpolatedTime, ring);
                } else {
                    float strokeAngle = getStrokeAngle(ring);
                    float previousEndTrim = ring.getPreviousEndTrim();
                    float previousStartTrim = ring.getPreviousStartTrim();
                    float previousRotation = ring.getPreviousRotation();
                    applyColorTransition(interpolatedTime, ring);

                    // In the first half the start trim moves forward by 0.8 turn less the stroke
                    // angle along the ease curve; the second half does the same for the end trim,
                    // each measured from the cycle's saved baseline.
                    if (interpolatedTime <= 0.5F) {
                        float startTrim = previousStartTrim + (MAX_PROGRESS_ANGLE - strokeAngle) *
                                easeInterpolator.getInterpolation(interpolatedTime / 0.5F);
                        ring.setStartTrim(startTrim);
                    }

                    if (interpolatedTime > 0.5F) {
                        float trim = previousEndTrim + (MAX_PROGRESS_ANGLE - strokeAngle) *
                                easeInterpolator.getInterpolation((interpolatedTime - 0.5F) / 0.5F);
                        ring.setEndTrim(trim);
                    }

                    // The ring itself turns a quarter turn per cycle.
                    float rotation = previousRotation + 0.25F * interpolatedTime;
                    ring.setRotation(rotation);
                    // Each cycle adds 216 degrees, and five cycles add up to 1080, three full
                    // turns, which matches the 0 offset after groupRotation wraps, so the motion
                    // stays continuous. Example: groupRotation 2 at t = 0.5 gives 108 + 432 = 540.
                    float groupAngle = 216.0F * interpolatedTime + 1080.0F *
                            (groupRotation / 5.0F);
                    LoadingDrawable.this.setRotation(groupAngle);
                }
            }
        };
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(linearInterpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                groupRotation = 0.0F;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The snapshot comes first, so the next cycle's baselines are the values this
                // cycle ended with; then the color moves on.
                ring.storePreviousValues();
                ring.goToNextColor();
                ring.setStartTrim(ring.getEndTrim());
                // Leaving collapse mode restores the normal duration and hides the arrow;
                // groupRotation is not advanced on that repeat.
                if (pendingRestart) {
                    pendingRestart = false;
                    animation.setDuration(1332L);
                    ring.setShowArrow(false);
                } else {
                    groupRotation = ((groupRotation + 1.0F) % 5.0F);
                }
            }
        });
        animations.add(animation);
        mAnimation = animation;
    }

    /**
     * Holds the arc's trims, rotation, colors, paints and arrow; trims and rotation are fractions
     * of a full turn, turned into degrees in draw.
     */
    static class ProgressRing {
        private final Paint arcPaint;
        private final RectF arcBounds = new RectF();
        private float startTrim = 0.0F;
        private float endTrim = 0.0F;
        private float rotation = 0.0F;
        private float strokeWidth = 5.0F;
        private float strokeInset = 2.5F;
        private int[] colors;
        private int colorIndex;
        private int color;
        private final Paint arrowPaint;
        private final Drawable.Callback callback;
        private double ringRadius;
        private boolean showArrow;
        private int arrowWidth;
        private int arrowHeight;
        private int alpha = 255;
        /**
         * Baselines captured by storePreviousValues, which the animation interpolates from.
         */
        private float previousStartTrim;
        private float previousEndTrim;
        private float previousRotation;
        private Path arrowPath;
        private float arrowScale = 1.0F;

        public ProgressRing(Drawable.Callback callback) {
            this.callback = callback;
            arcPaint = new Paint();
            arcPaint.setStrokeCap(Paint.Cap.SQUARE);
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.STROKE);
            arrowPaint = new Paint();
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);
        }

        public void setArrowDimensions(float width, float height) {
            // Truncated to whole pixels.
            arrowWidth = (int) width;
            arrowHeight = (int) height;
        }

        public void draw(Canvas c, Rect bounds) {
            RectF arcBounds = this.arcBounds;
            arcBounds.set(bounds);
            // Insetting by strokeInset leaves an arc rectangle whose half side equals the ring
            // radius.
            arcBounds.inset(strokeInset, strokeInset);
            // Example: start 0.1, end 0.5 and rotation 0.25 give a start of 126 degrees and a
            // sweep of 144.
            float startAngle = (startTrim + rotation) * 360.0F;
            float endAngle = (endTrim + rotation) * 360.0F;
            float sweepAngle = endAngle - startAngle;

            arcPaint.setColor(color);
            arcPaint.setAlpha(alpha);
            c.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);

            drawArrow(c, startAngle, sweepAngle, bounds);
            // Alpha is applied to the arc and arrow paints.
        }

        private void drawArrow(Canvas c, float startAngle, float sweepAngle, Rect bounds) {
            if (showArrow) {
                // The path is created once and reset on later draws.
                if (arrowPath == null) {
                    arrowPath = new Path();
                    arrowPath.setFillType(Path.FillType.EVEN_ODD);
                } else {
                    arrowPath.reset();
                }
                // (int) truncates before the division, so an inset of 22.5 gives 11; the triangle
                // is built at the origin and moved to the ring's point at angle 0, shifted left by
                // this amount.
                float inset = (int) strokeInset / 2 * arrowScale;
                double x = ringRadius * Math.cos(0);
                double cx = x + bounds.exactCenterX();
                double y = ringRadius * Math.sin(0);
                double cy = y + bounds.exactCenterY();

                arrowPath.moveTo(0, 0);
                arrowPath.lineTo(arrowWidth * arrowScale, 0);
                arrowPath.lineTo((arrowWidth * arrowScale / 2), arrowHeight * arrowScale);
                arrowPath.offset((float) cx - inset, (float) cy);
                arrowPath.close();

                arrowPaint.setColor(color);
                arrowPaint.setAlpha(alpha);
                // The canvas is turned so the arrow sits 5 degrees short of the arc's end; this
                // rotation is not undone here, and the caller's restore does that.
                c.rotate(startAngle + sweepAngle - 5.0F,
                        bounds.exactCenterX(), bounds.exactCenterY());
                c.drawPath(arrowPath, arrowPaint);
            }
        }

        public void setColors(int[] colors) {
            this.colors = colors;
            setColorIndex(0);
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setColorIndex(int index) {
            colorIndex = index;
            // There is no bounds check, so index must be below colors.length.
            color = colors[colorIndex];
        }

        public int getNextColor() {
            return colors[getNextColorIndex()];
        }

        private int getNextColorIndex() {
            // Wraps around: with three colors, index 2 is followed by 0.
            return (colorIndex + 1) % colors.length;
        }

        public void goToNextColor() {
            setColorIndex(getNextColorIndex());
        }

        public void setColorFilter(ColorFilter filter) {
            // The filter reaches only the arc paint; the arrow is drawn without it.
            arcPaint.setColorFilter(filter);
            invalidateSelf();
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            arcPaint.setStrokeWidth(strokeWidth);
            invalidateSelf();
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public void setStartTrim(float startTrim) {
            this.startTrim = startTrim;
            invalidateSelf();
        }

        public float getStartTrim() {
            return startTrim;
        }

        public float getPreviousStartTrim() {
            return previousStartTrim;
        }

        public float getPreviousEndTrim() {
            return previousEndTrim;
        }

        public int getStartColor() {
            return colors[colorIndex];
        }

        public void setEndTrim(float endTrim) {
            this.endTrim = endTrim;
            invalidateSelf();
        }

        public float getEndTrim() {
            return endTrim;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
            invalidateSelf();
        }

        public void setInsets(int width, int height) {
            float minSize = (float) Math.min(width, height);
            float insets;
            // Without a positive radius, or with a negative size, the inset falls back to half the
            // stroke width, rounded up.
            if ((this.ringRadius <= 0.0D) || minSize < 0.0F) {
                insets = (float) Math.ceil(strokeWidth / 2.0F);
            } else {
                insets = (float) (minSize / 2.0F - ringRadius);
            }
            strokeInset = insets;
        }

        public void setCenterRadius(double ringRadius) {
            this.ringRadius = ringRadius;
        }

        public double getCenterRadius() {
            return ringRadius;
        }

        public void setShowArrow(boolean show) {
            // Redraws only on an actual change.
            if (showArrow != show) {
                showArrow = show;
                invalidateSelf();
            }
        }

        public float getPreviousRotation() {
            return previousRotation;
        }

        public void storePreviousValues() {
            previousStartTrim = startTrim;
            previousEndTrim = endTrim;
            previousRotation = rotation;
        }

        /**
         * Zeroes both the baselines and the live values, invalidating through each setter.
         */
        public void resetValues() {
            previousStartTrim = 0.0F;
            previousEndTrim = 0.0F;
            previousRotation = 0.0F;
            setStartTrim(0.0F);
            setEndTrim(0.0F);
            setRotation(0.0F);
        }

        private void invalidateSelf() {
            // The drawable's callback ignores its argument, so null is passed.
            callback.invalidateDrawable(null);
        }
    }

    /**
     * The fraction of a full turn each trim travels per cycle, before the stroke angle is
     * subtracted.
     */
    private static final float MAX_PROGRESS_ANGLE = 0.8F;
}
