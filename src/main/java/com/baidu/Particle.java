/*
 * Moves, scales, fades and rotates one drawable over a fixed lifetime. init reads the drawable's
 * size and start point, and configure(startTime, mods) sets the time origin and the modifier list.
 * update recomputes the state from elapsed time and reports when the particle has died, and draw
 * paints the drawable with that state. update needs a modifier list from configure, because it
 * iterates over it. Positions are kept as the top-left corner, which is the start point minus half
 * the size.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

public class Particle {

    public Drawable drawable;
    public List<PointF> path;
    public float velocityX = 0;
    public float velocityY = 0;
    public float accelX = 0;
    public float accelY = 0;
    public float startScale = 1.0f;
    public float scale = 1.0f;
    public float scaleRate = 0;
    public int startAlpha = 255;
    public int alpha = 255;
    public float alphaRate = 0;
    public float startRotation = 0;
    public float rotation = 0;
    public float rotationRate = 0;
    public int mWidth;
    public int mHeight;

    public KeyframeTrack xCurve;
    public KeyframeTrack yCurve;
    public KeyframeTrack scaleCurve;
    public KeyframeTrack alphaCurve;
    public KeyframeTrack rotationCurve;

    public float mCurrentX;
    public float currentY;
    protected long startTime;
    public long totalTime;
    public Rect bounds;

    private float startX;
    private float startY;
    private long lifeTime = 0;

    private List<ParticleModifier> modifiers;
    private Matrix mMatrix = new Matrix();

    protected Particle() {
    }

    public boolean init(long lifetime, float x, float y) {
        // A BitmapDrawable is measured by its bitmap's pixel size, and any other drawable by its
        // intrinsic size.
        if (drawable == null) return false;
        if (drawable instanceof BitmapDrawable) {
            mWidth = ((BitmapDrawable)drawable).getBitmap().getWidth();
            mHeight = ((BitmapDrawable)drawable).getBitmap().getHeight();
        } else {
            mWidth = drawable.getIntrinsicWidth();
            mHeight = drawable.getIntrinsicHeight();
        }
        startX = x;
        startY = y;
        mCurrentX = startX - mWidth/2;
        currentY = startY - mHeight/2;
        this.lifeTime = lifetime;
        return true;
    }

    /**
     * Updates this particle for the given time.
     * If the return is false, the particle is now dead.
     */
    public boolean update(long currentTime) {
        long timeSinceStart = currentTime - startTime;
        // The particle is still alive when exactly lifeTime has elapsed.
        if (timeSinceStart > lifeTime) {
            return false;
        }
        // Position uses elapsed milliseconds directly: startX 0, velocityX 0.2 and accelX 0 give
        // 100 after 500 ms.
        mCurrentX = startX + (velocityX * timeSinceStart)
                + (accelX * timeSinceStart * timeSinceStart);
        currentY = startY + (velocityY * timeSinceStart)
                + (accelY * timeSinceStart * timeSinceStart);
        // Scale, alpha and rotation rates are per second; startAlpha 255 with alphaRate -255 gives
        // 127 after 500 ms, once truncated.
        scale = startScale + ((scaleRate * timeSinceStart) / 1000f);
        alpha = (int) (startAlpha + ((alphaRate * timeSinceStart) / 1000f));
        rotation = startRotation + ((rotationRate * timeSinceStart) / 1000f);

        scale = scale < 0.0f ? 0.0f : scale;
        alpha = alpha < 0 ? 0 : alpha;
        alpha = alpha > 255 ? 255 : alpha;

        // Modifiers get the particle and the elapsed time in list order, after the built-in rates
        // are applied; any x or y they leave is treated as the centre, since the half-size shift
        // follows.
        for (int i = 0; i < modifiers.size(); ++i) {
            modifiers.get(i).apply(this, timeSinceStart);
        }

        //keep it in center
        mCurrentX -= mWidth / 2;
        currentY -= mHeight / 2;

        return true;
    }

    /**
     * Draws this particle to the canvas.
     */
    public void draw(Canvas canvas) {
        mMatrix.reset();
        // Rotation and scale pivot on the drawable's centre before the translation moves it to the
        // top-left position; save and restore keep this matrix off later drawing on the canvas.
        mMatrix.postRotate(rotation, mWidth/2 , mHeight/2);
        mMatrix.postScale(scale, scale, mWidth/2, mHeight/2);
        mMatrix.postTranslate(mCurrentX,currentY);
        canvas.save();
        canvas.concat(mMatrix);
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        canvas.restore();
    }

    /** The effect parameter of each candidate page, as the page list sets it when a page is picked. */
    private static final android.util.SparseArray<ActionItem> pageParams = new android.util.SparseArray<>();

    /**
     * Stores into a static map shared by all particles, and a second call for the same page
     * replaces the earlier entry.
     */
    public static void configure(int page, ActionItem param) {
        pageParams.put(page, param);
    }

    public Particle configure(long startTime, List<ParticleModifier> mods) {
        this.startTime = startTime;
        modifiers = mods;
        return this;
    }
}
