package com.baidu;

/**
 * Clears what one input session left behind when the keyboard window is hidden: the session's
 * committed item and the cached candidate lists.
 */
public final class SessionCleaner {
    private static final SessionCleaner INSTANCE = new SessionCleaner();

    private SessionCleaner() {
    }

    public static SessionCleaner getInstance() {
        return INSTANCE;
    }

    public void clear() {
        ImeSession.getInstance().onStart();
        CandidateCache.clear();
    }
}
