package com.baidu;

/**
 * Builds the tracer that loads the engine's native library and reports its calls to a callback.
 */
public final class CallTracer {
    /** Told about every traced call: its tag and the method kind (0 = library load). */
    public interface Callback {
        void onCall(String callTag, byte method);
    }

    private final Callback callback;

    private CallTracer(Callback callback) {
        this.callback = callback;
    }

    public static CallTracer create(Callback callback) {
        return new CallTracer(callback);
    }

    /** The tracer for the engine build with the given number. */
    public CallTrace build(int buildNumber) {
        return new CallTrace(callback, buildNumber);
    }
}
