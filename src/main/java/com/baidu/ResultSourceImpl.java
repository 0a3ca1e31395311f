/*
 * Adapts a TaskChain of string arrays into a startable ResultSource. start subscribes a wrapper
 * callback, and stop disposes the subscription. The wrapper records a state code before passing
 * each outcome on to the caller's callback.
 */
package com.baidu;

public class ResultSourceImpl implements Constants, ResultSource {
    private final Callback<String[]> callback;
    /**
     * Holds mapErrorState's code for the last failure, or 0 after the last success. getState
     * returns it.
     */
    private int errorCode = 0;
    private final Callback<String[]> internalCallback;
    private final TaskChain<String[]> source;
    private Cancellable subscription;

    public ResultSourceImpl(TaskChain<String[]> predicate, Callback<String[]> callback) {
        this.source = predicate;
        this.callback = callback;
        this.internalCallback = new Callback<String[]>() {
            @Override
            public void onSuccess(String[] res) {
                handleResult(res);
            }

            @Override
            public void onFailure(int error, String msg) {
                // The caller's callback gets the raw error number; only the stored state is
                // mapped.
                ResultSourceImpl.this.errorCode = ResultSourceImpl.mapErrorState(error);
                ResultSourceImpl.this.callback.onFailure(error, msg);
            }

            public void handleResult(String[] res) {
                ResultSourceImpl.this.errorCode = 0;
                ResultSourceImpl.this.callback.onSuccess(res);
            }
        };
    }

    @Override
    public void start() {
        // stop clears the subscription, so calling start after stop subscribes
        // again.
        if (this.subscription == null) {
            this.subscription = this.source.subscribe(this.internalCallback);
        }
    }

    @Override
    public void stop() {
        // A second stop does nothing, because the subscription is already null.
        if (this.subscription != null) {
            this.subscription.dispose();
            this.subscription = null;
        }
    }

    @Override
    public int getState() {
        return this.errorCode;
    }

    /**
     * Worked values: 40707 gives 1, while 40705, 40706 and 40708 give 2. 40711 gives 0, 404 gives
     * 4, and 200 or 206 give 0. Any other number, such as 500, gives 3.
     */
    public static int mapErrorState(int errno) {
        if (errno >= 40705 && errno <= 40710) {
            return (40705 == errno || 40706 == errno || 40708 == errno) ? 2 : 1;
        } else if (errno == 40711) {
            return 0;
        } else {
            if (errno == 404) {
                return 4;
            }
            if (errno == 200 || errno == 206) {
                return 0;
            }
            return 3;
        }
    }
}
