package com.baidu;

/**
 * A module of the input method that the service locator hands out; it is set up once, on first use.
 */
public abstract class BaseImeModule {
    private boolean initialized;

    /** Runs onModuleInit the first time it is called. */
    public final synchronized void init() {
        if (!initialized) {
            initialized = true;
            onModuleInit();
        }
    }

    protected abstract void onModuleInit();
}
