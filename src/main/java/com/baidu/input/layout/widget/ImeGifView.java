/*
 * Plays an animated drawable inside an image view and holds only one drawable at a time. setGIFRes
 * replaces any current animation, starts the new one and reports the start. reStartGif stops and
 * starts it again. release stops it and detaches it.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.AnimatedDrawable;

import java.io.IOException;

/** Shows an animated GIF resource (through AnimatedDrawable) and tells a listener when it starts. */
public class ImeGifView extends ImageView {
    /** Told when the GIF starts and as it moves on. */
    public interface OnGifShowListener {
        void onGifStart();

        void onGifFrame(int frame);
    }

    private AnimatedDrawable gifDrawable;
    private OnGifShowListener listener;

    public ImeGifView(Context context) {
        super(context);
    }

    public ImeGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnGIFShowListner(OnGifShowListener l) {
        listener = l;
    }

    /** Loads the GIF resource and starts it. */
    public void setGIFRes(Resources res, int resId) throws IOException {
        // Stops the old animation first. If the new drawable then fails to load, the field stays
        // null and the view is left empty.
        release();
        gifDrawable = new AnimatedDrawable(res, resId);
        setImageDrawable(gifDrawable);
        gifDrawable.start();
        if (listener != null) {
            listener.onGifStart();
        }
    }

    public AnimatedDrawable getGifDrawable() {
        return gifDrawable;
    }

    public void reStartGif() {
        if (gifDrawable != null) {
            // Does nothing when no GIF is loaded. Otherwise the listener hears a start again after
            // the stop and start.
            gifDrawable.stop();
            gifDrawable.start();
            if (listener != null) {
                listener.onGifStart();
            }
        }
    }

    public void release() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            // Detaches the drawable from the view before dropping the reference.
            setImageDrawable(null);
            gifDrawable = null;
        }
    }
}
