/*
 * Draws a shared list of particles and an optional close icon in the top-right corner, and turns
 * touches into listener callbacks. The owner must call setParticles before the first draw, because
 * onDraw locks on that list and walks it. Code on other threads that changes the list should hold
 * the same lock. A down touch on the close icon reports onClose, an up touch that hits the
 * particles reports onClick, and detaching from the window reports onDetach.
 */
package com.baidu;

import com.baidu.input_heisha.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

abstract class EasterEggView extends View {

    /**
     * Every call to these callbacks is guarded by a null check on the listener, so a view without
     * a listener still draws and consumes hits.
     */
    public interface EasterEggListener {
        void onClick();
        void onClose();
        void onDetach();
    }
    protected EasterEggListener listener;
    protected ArrayList<Particle> particles;

    private boolean clickable;
    private boolean showClose;
    private Drawable closeIcon;
    private Rect closeBounds;
    private int closePadding;

    protected EasterEggView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the close icon, its bounds and its padding; the one-argument
     * constructor leaves them unset.
     */
    public EasterEggView(Context context, EasterEggListener listener) {
        this(context);
        this.listener = listener;
        this.closeIcon = getResources().getDrawable(R.drawable.ic_easter_egg_close);
        this.closeBounds = new Rect();
        this.closePadding = SkinManager.getContext().getResources()
                .getDimensionPixelSize(R.dimen.easter_egg_padding_particle);
    }

    public void setParticles(ArrayList<Particle> particles) {
        this.particles = particles;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
        invalidate();
    }

    public void setParticlesClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Holding the list's monitor keeps the size check and each get consistent with writers
        // that lock the same list.
        synchronized(particles) {
            for (int i = 0; i < particles.size(); i++) {
                Particle particle = particles.get(i);
                // A bitmap particle whose bitmap has already been recycled is skipped, because
                // drawing a recycled bitmap throws.
                if(particle.drawable instanceof BitmapDrawable
                        && ((BitmapDrawable) particle.drawable).getBitmap().isRecycled()) {
                    continue;
                }
                particles.get(i).draw(canvas);
            }
        }

        if (showClose) {
            int right = getWidth();
            // Example: width 1080, a 48×48 icon and padding 16 give bounds (1016, 16, 1064, 64).
            // hitCloseButton tests these same bounds, so a close tap is only detected after a draw
            // with showClose on.
            closeBounds.set(
                    right - closeIcon.getIntrinsicWidth() - closePadding, closePadding,
                    right - closePadding, closeIcon.getIntrinsicHeight() + closePadding);
            closeIcon.setBounds(closeBounds);
            closeIcon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so only the action code is compared.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (showClose && hitCloseButton((int) event.getX(), (int) event.getY())) {
                    if (listener != null) {
                        listener.onClose();
                    }
                    return true;
                }
                // Returning true on a down touch over the particles claims the gesture, so the
                // matching up event is delivered here.
                if (clickable && hitParticles(event.getX(), event.getY())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The click fires on release, and only if the release point still hits.
                if (clickable && hitParticles(event.getX(), event.getY())) {
                    if (listener != null) {
                        listener.onClick();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDetach();
        }
    }

    /**
     * With more than one particle any point counts as a hit. With exactly one, the test uses its
     * unscaled, unrotated box from its top-left corner and size, so scale and rotation applied in
     * draw are ignored. A null or empty list never hits.
     */
    private boolean hitParticles(float x, float y) {
        // if only one, simple rect detection
        // if more than one, any touch counts as a hit
        if (particles != null && particles.size() > 0) {
            if (particles.size() > 1) {
                return true;
            } else {
                Particle particle = particles.get(0);
                return new RectF(particle.mCurrentX, particle.currentY,
                        particle.mCurrentX + particle.mWidth, particle.currentY + particle.mHeight)
                        .contains(x, y);
            }
        }
        return false;
    }

    private boolean hitCloseButton(int x, int y) {
        return closeBounds.contains(x, y);
    }

}
