/*
 * Reads a whole GIF file or raw resource into memory, checks its signature and reads its
 * logical-screen size. It hands the bytes to Movie for drawing, and separately walks the GIF
 * blocks to find when each frame starts and how long one loop lasts. Playback time comes from
 * uptime: advance turns elapsed uptime, scaled by speed, into a position inside the loop and
 * counts finished loops against repeatCount. draw sets the Movie to that time, stretches it over
 * the bounds and, while running, schedules run for 16 ms later; run invalidates, which calls draw
 * again.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A drawable that plays a GIF. The GIF's frames and delays are read from its blocks; the frames
 * themselves are drawn by android.graphics.Movie. It starts playing when created, repeats
 * repeatCount times (0 = for ever) and then rests on the last frame.
 */
public class AnimatedDrawable extends Drawable implements Animatable, Runnable {
    private static final int DEFAULT_DELAY = 100;

    private Movie movie;
    /** The GIF's own size (its logical screen), known also where no decoder draws it. */
    private int width;
    private int height;
    /**
     * Start time in ms of each frame inside one loop, in file order; duration is the length of one
     * loop.
     */
    private int[] frameStarts;
    private int duration;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private int repeatCount;
    private float speed = 1.0f;
    private boolean running;
    private boolean finished;
    /**
     * Uptime at which loop time zero would have fallen at the current speed; currentTime is the
     * position inside the loop.
     */
    private long startTime;
    private int currentTime;
    private int playedLoops;

    public AnimatedDrawable(String path) throws IOException {
        this(readAll(new FileInputStream(path)));
    }

    public AnimatedDrawable(Resources res, int resId) throws IOException {
        this(readAll(res.openRawResource(resId)));
    }

    private AnimatedDrawable(byte[] data) throws IOException {
        // The ten bytes cover the signature and the width and height fields at bytes 6 to 9.
        if (data.length < 10 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF");
        }
        // 16-bit little-endian values: bytes 0x40, 0x01 give 320.
        width = (data[6] & 0xff) | ((data[7] & 0xff) << 8);
        height = (data[8] & 0xff) | ((data[9] & 0xff) << 8);
        // Null where the system has no GIF decoder: the drawable keeps its size and draws nothing.
        movie = Movie.decodeByteArray(data, 0, data.length);
        readFrames(data);
        // Does nothing when movie is null, so such a drawable never runs.
        start();
    }

    /** GIF playback needs android.graphics.Movie, which every supported Android version has. */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isAvailable() {
        return isSupported();
    }

    /** Loads a GIF resource, or gives null when it can't be read. */
    public static AnimatedDrawable load(Resources res, int resId) {
        try {
            return new AnimatedDrawable(res, resId);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Walks the GIF blocks: each image descriptor is a frame, shown for the delay of the graphic
     * control extension before it.
     */
    private void readFrames(byte[] d) {
        int[] starts = new int[16];
        int count = 0;
        int time = 0;
        int delay = DEFAULT_DELAY;
        // Image data starts after the 6-byte header and the 7-byte logical screen descriptor. A
        // global colour table follows when bit 7 of byte 10 is set, 3 * 2^(n+1) bytes long: n = 7
        // gives 768.
        int p = 13;
        if (d.length > 10 && (d[10] & 0x80) != 0) {
            p += 3 * (1 << ((d[10] & 7) + 1));
        }
        while (p < d.length) {
            int block = d[p] & 0xff;
            // 0x21 opens an extension; label 0xf9 is the graphic control extension, whose delay in
            // hundredths of a second sits at offsets 2 and 3. A delay of 5 gives 50 ms, and a
            // delay of 0 gives the 100 ms default.
            if (block == 0x21 && p + 1 < d.length) {
                int label = d[p + 1] & 0xff;
                p += 2;
                if (label == 0xf9 && p + 4 < d.length) {
                    int ms = ((d[p + 2] & 0xff) | ((d[p + 3] & 0xff) << 8)) * 10;
                    delay = ms > 0 ? ms : DEFAULT_DELAY;
                }
                p = skipSubBlocks(d, p);
            } else if (block == 0x2c && p + 9 < d.length) {
                int flags = d[p + 9] & 0xff;
                p += 10;
                if ((flags & 0x80) != 0) {
                    p += 3 * (1 << ((flags & 7) + 1));
                }
                p = skipSubBlocks(d, p + 1);
                // Doubles the array when it fills, so any number of frames fits.
                if (count == starts.length) {
                    int[] grown = new int[count * 2];
                    System.arraycopy(starts, 0, grown, 0, count);
                    starts = grown;
                }
                starts[count++] = time;
                time += delay;
                // Back to the default, so a frame without its own control extension does not
                // inherit the delay of the frame before it.
                delay = DEFAULT_DELAY;
            } else {
                // The trailer (0x3b), an unknown byte or a cut-off block stops the walk; frames
                // found so far are kept.
                break;
            }
        }
        // Guarantees at least one frame, at time 0, so seekToFrame and advance always index a
        // valid frame.
        if (count == 0) {
            starts[count++] = 0;
        }
        frameStarts = new int[count];
        System.arraycopy(starts, 0, frameStarts, 0, count);
        // Prefers Movie's own duration; otherwise the summed delays, at least 1 so the divisions
        // in advance never divide by zero.
        duration = movie != null && movie.duration() > 0 ? movie.duration() : Math.max(time, 1);
    }

    private static int skipSubBlocks(byte[] d, int p) {
        while (p < d.length) {
            // Each sub-block is a size byte plus that many bytes, and a zero size ends the chain;
            // the result is the position just after it.
            int size = d[p] & 0xff;
            p += 1 + size;
            if (size == 0) {
                break;
            }
        }
        return p;
    }

    public int getNumberOfFrames() {
        return frameStarts == null ? 0 : frameStarts.length;
    }

    /** Shows the given frame (clamped into range). */
    public void seekToFrame(int frame) {
        if (frameStarts == null || frameStarts.length == 0) {
            return;
        }
        frame = Math.max(0, Math.min(frame, frameStarts.length - 1));
        currentTime = frameStarts[frame];
        // Back-dates startTime so advance lands on the chosen frame: currentTime 300 at speed 2
        // gives now - 150, and 150 * 2 = 300.
        startTime = SystemClock.uptimeMillis() - (long) (currentTime / speed);
        invalidateSelf();
    }

    public void setFrame(int frame) {
        seekToFrame(frame);
    }

    /** How many times the GIF plays before it stops; 0 plays it for ever. */
    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void start() {
        if (movie == null) {
            return;
        }
        running = true;
        finished = false;
        playedLoops = 0;
        // The same back-dating, so a restart resumes from currentTime instead of frame 0.
        startTime = SystemClock.uptimeMillis() - (long) (currentTime / speed);
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        // Drops the pending redraw, so the loop of draw and run ends.
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Rewinds to the first frame and plays again. */
    public void reset() {
        stop();
        currentTime = 0;
        start();
    }

    /** Stops and lets go of the decoded GIF; the drawable draws nothing after this. */
    public void recycle() {
        stop();
        movie = null;
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    private void advance() {
        if (!running || movie == null) {
            return;
        }
        // Speed scales elapsed uptime: at 2.0, one real second plays two seconds of GIF.
        long elapsed = (long) ((SystemClock.uptimeMillis() - startTime) * speed);
        int loops = (int) (elapsed / duration);
        // With repeatCount 2 and a 1000 ms loop, elapsed 2100 gives 2 loops, so playback stops on
        // the last frame's start.
        if (repeatCount > 0 && loops >= repeatCount) {
            currentTime = frameStarts[frameStarts.length - 1];
            playedLoops = repeatCount;
            running = false;
            finished = true;
            return;
        }
        playedLoops = loops;
        currentTime = (int) (elapsed % duration);
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        advance();
        movie.setTime(currentTime);
        Rect bounds = getBounds();
        int w = movie.width();
        int h = movie.height();
        if (w <= 0 || h <= 0 || bounds.isEmpty()) {
            return;
        }
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Stretches to the bounds on each axis on its own, so the aspect ratio is not kept.
        canvas.scale(bounds.width() / (float) w, bounds.height() / (float) h);
        movie.draw(canvas, 0, 0, paint);
        canvas.restoreToCount(save);
        if (running) {
            // About 60 redraws a second while running; after the last loop or stop, no redraw is
            // scheduled.
            scheduleSelf(this, SystemClock.uptimeMillis() + 16);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Without a decoder, the header's size keeps the layout the same.
        return movie == null ? width : movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie == null ? height : movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
