/*
 * start stamps the cycle start time and emits the particles. Each draw, which is routed through
 * drawAbove or drawBelow by layer, places every particle from the time since that start minus its
 * delay. There is no timer: cycles only advance while something keeps drawing. When no particle is
 * waiting or alive, onCycleEnd either emits again for another loop or clears running, sets
 * completed and calls the end listeners.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A particle animation over the keyboard. Its {@link ImageAnimation} gives the particle images
 * (drawables), the emitter area (bounds, relative to the sprite bounds), the particle count
 * (keyCount), start/end alpha and scale, drift (translateX/Y, px per second) and the life time of a
 * particle (the last alpha key time, else one second). Particles are emitted on start and live
 * their life once, or again while looping (loopCount &lt; 0 loops forever).
 */
public class ParticleSystem implements AnimatedSprite {

    /**
     * Used when alphaTimes is null or empty, or its last time is not positive.
     */
    private static final long DEFAULT_LIFE = 1000L;

    /**
     * Position in px at emission, drift in px per second, delay in ms after the cycle start, and
     * an image that may be null.
     */
    private static final class Particle {
        float x;
        float y;
        float vx;
        float vy;
        long delay;
        Drawable drawable;
    }

    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private final List<CorpusChangeListener> endListeners = new ArrayList<>();
    private final Rect bounds = new Rect();
    private ImageAnimation config;
    private Drawer drawer;
    /**
     * 0 draws under the keys (drawBelow), any other value draws over them (drawAbove).
     */
    private byte layer;
    private long startTime;
    private int loopsDone;
    private boolean started;
    private boolean running;
    private boolean completed;

    public void setConfig(ImageAnimation config) {
        this.config = config;
    }

    public void setAnimation(ImageAnimation config) {
        setConfig(config);
    }

    public void setSource(ImageAnimation config) {
        setConfig(config);
    }

    /**
     * With alphaTimes {0, 300, 800}, a particle lives 800 ms.
     */
    private long life() {
        if (config != null && config.alphaTimes != null && config.alphaTimes.length > 0) {
            long last = config.alphaTimes[config.alphaTimes.length - 1];
            if (last > 0) {
                return last;
            }
        }
        return DEFAULT_LIFE;
    }

    private void emit() {
        particles.clear();
        if (config == null) {
            return;
        }
        config.prepareDrawables();
        List<Drawable> images = config.drawables;
        // keyCount wins when positive; otherwise there is one particle per image, so keyCount 0
        // with 3 images gives 3.
        int count = config.keyCount > 0 ? config.keyCount : (images == null ? 0 : images.size());
        ImageAnimation.FloatRect area = config.bounds;
        float w = bounds.width();
        float h = bounds.height();
        long life = life();
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            float fx = area.left + random.nextFloat() * (area.right - area.left);
            float fy = area.top + random.nextFloat() * (area.bottom - area.top);
            // The area is a fraction of the sprite bounds: left 100, width 200 and fx 0.25 give x
            // = 150 + offsetX.
            p.x = bounds.left + fx * w + config.offsetX;
            p.y = bounds.top + fy * h + config.offsetY;
            // Each particle drifts between 0.5 and 1.5 times the configured speed.
            p.vx = config.translateX * (0.5f + random.nextFloat());
            p.vy = config.translateY * (0.5f + random.nextFloat());
            // Delays spread emission over the first half of life. With life 1000 and 5 particles
            // they are 0, 125, 250, 375 and 500 ms; a single particle starts at 0.
            p.delay = count > 1 ? (life / 2) * i / (count - 1) : 0;
            // Images are reused in turn, so with 3 images particle 4 takes image 1. With no images
            // the drawable is null and the particle is never drawn.
            p.drawable = images == null || images.isEmpty() ? null : images.get(i % images.size());
            particles.add(p);
        }
    }

    @Override
    public boolean addEndListener(CorpusChangeListener onEndListener) {
        // Null or already-added listeners are refused and give false.
        if (onEndListener == null || endListeners.contains(onEndListener)) {
            return false;
        }
        return endListeners.add(onEndListener);
    }

    @Override
    public void attach(Drawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void drawAbove(Canvas canvas) {
        if (layer != 0) {
            draw(canvas);
        }
    }

    @Override
    public void drawBelow(Canvas canvas) {
        if (layer == 0) {
            draw(canvas);
        }
    }

    private void draw(Canvas canvas) {
        if (!running || canvas == null || config == null) {
            return;
        }
        long now = SystemClock.uptimeMillis() - startTime;
        long life = life();
        boolean alive = false;
        for (Particle p : particles) {
            long t = now - p.delay;
            // A particle not yet emitted keeps the cycle alive.
            if (t < 0) {
                alive = true;
                continue;
            }
            if (t > life || p.drawable == null) {
                continue;
            }
            alive = true;
            // With alpha going from 255 to 0, t 250 and life 1000, f is 0.25 and alpha is 191; the
            // result is clamped to 0..255 before use.
            float f = (float) t / life;
            int alpha = (int) (config.startAlpha + (config.endAlpha - config.startAlpha) * f);
            float scale = config.startScale + (config.endScale - config.startScale) * f;
            // A scale that is zero or negative falls back to 1.
            if (scale <= 0) {
                scale = 1f;
            }
            // The drift is in px per second and t is in ms: vx 40 at t 500 moves the particle 20
            // px.
            float cx = p.x + p.vx * t / 1000f;
            float cy = p.y + p.vy * t / 1000f;
            int hw = (int) (p.drawable.getIntrinsicWidth() * scale / 2);
            int hh = (int) (p.drawable.getIntrinsicHeight() * scale / 2);
            p.drawable.setBounds((int) cx - hw, (int) cy - hh, (int) cx + hw, (int) cy + hh);
            p.drawable.setAlpha(Math.max(0, Math.min(255, alpha)));
            p.drawable.draw(canvas);
        }
        // This also ends the first cycle at once when no particles were emitted.
        if (!alive) {
            onCycleEnd();
        }
    }

    private void onCycleEnd() {
        loopsDone++;
        // loopsDone is counted before the test, so loopCount 0 plays once and loopCount 2 plays
        // three cycles.
        if (config != null && (config.loopCount < 0 || loopsDone <= config.loopCount)) {
            startTime = SystemClock.uptimeMillis();
            emit();
            return;
        }
        running = false;
        completed = true;
        // Iterates over a copy, so a listener that adds another listener does not break the loop.
        for (CorpusChangeListener l : new ArrayList<>(endListeners)) {
            l.onCorpusChanged();
        }
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public boolean isAnimating() {
        return running;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void offset(int offsetX, int offsetY) {
        // Particles already emitted move too; those emitted later start from the moved bounds.
        bounds.offset(offsetX, offsetY);
        for (Particle p : particles) {
            p.x += offsetX;
            p.y += offsetY;
        }
    }

    @Override
    public void remove() {
        // Removal neither sets completed nor calls the end listeners.
        stop();
        endListeners.clear();
        drawer = null;
    }

    @Override
    public void reset() {
        // startTime is kept and no listener is called; start sets a fresh time.
        running = false;
        started = false;
        completed = false;
        loopsDone = 0;
        particles.clear();
    }

    @Override
    public void restart() {
        reset();
        start();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void setLayer(byte layer) {
        this.layer = layer;
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        loopsDone = 0;
        started = true;
        completed = false;
        running = true;
        emit();
    }

    @Override
    public void stop() {
        // started and completed stay as they were, and the end listeners are not called.
        running = false;
        particles.clear();
    }
}
