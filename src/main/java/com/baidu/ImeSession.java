package com.baidu;

/**
 * State of one input session (from the start of an editor until the keyboard is released): the
 * candidate mode of the hardware candidate list and which of its items was committed (1-based, 0
 * for none).
 */
public final class ImeSession {
    private static final ImeSession INSTANCE = new ImeSession();

    private byte mode;
    private int committedIndex;

    private ImeSession() {
    }

    public static ImeSession getInstance() {
        return INSTANCE;
    }

    public synchronized void onStart() {
        committedIndex = 0;
    }

    public synchronized void release() {
        committedIndex = 0;
        mode = 0;
    }

    public synchronized byte getMode() {
        return mode;
    }

    public synchronized void setMode(byte mode) {
        this.mode = mode;
    }

    public synchronized int getCommittedIndex() {
        return committedIndex;
    }

    public synchronized void setCommittedIndex(int committedIndex) {
        this.committedIndex = committedIndex;
    }
}
