package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the skin's sprites. start begins a sprite that has not started yet (onStart) and
 * resumes a stopped one (onRun); restart runs it again from the beginning. End listeners hear
 * when a sprite has played to its end.
 */
public abstract class Action implements AnimatedSprite {
    private final List<CorpusChangeListener> endListeners = new ArrayList<>();

    @Override
    public final void start() {
        if (isStarted()) {
            onRun();
        } else {
            onStart();
        }
    }

    @Override
    public void restart() {
        reset();
        start();
    }

    @Override
    public boolean addEndListener(CorpusChangeListener listener) {
        if (listener == null || endListeners.contains(listener)) {
            return false;
        }
        return endListeners.add(listener);
    }

    /** Tells the end listeners that the sprite has played to its end. */
    protected final void notifyEnd() {
        for (CorpusChangeListener listener : new ArrayList<>(endListeners)) {
            listener.onCorpusChanged();
        }
    }

    protected abstract void onStart();

    protected abstract void onRun();
}
