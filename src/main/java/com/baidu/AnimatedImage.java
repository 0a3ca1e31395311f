/*
 * Declares an animated drawable that advances one step at a time, accepts and drops
 * CorpusChangeListener callbacks, and can be reset or recycled, with every behaviour left to
 * subclasses.
 */
package com.baidu;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatedImage extends Drawable implements Animatable {
    public abstract void stepAnimation();

    public abstract boolean addListener(CorpusChangeListener corpusChangeListener);

    public abstract void removeListener(CorpusChangeListener corpusChangeListener);

    public abstract boolean isRecycled();

    public abstract void recycle();

    public abstract void reset();

    public abstract boolean isAnimationRunning();
}
