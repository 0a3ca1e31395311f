/*
 * Serves text-before-cursor, text-after-cursor and extracted-text reads for the input method. When
 * a system connection is read on the main thread, the call moves onto a two-thread pool and the
 * caller waits at most a timeout, 100 ms by default, instead of blocking. Each read is wrapped in
 * a ConnectionTask and submitted as a TaskRunnable. The runnable is tracked in pendingTasks until
 * it finishes, and its raw result goes into resultCache, all under mLock; callers wait on mLock
 * and read the cache, which converts the raw value for their task. onInputUpdate, onStart and
 * onStop clear both collections and bump a generation counter so results of older runnables are
 * dropped, and an input update also prefetches text around the cursor.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTextReader {
    /**
     * Published through double-checked locking in getInstance; volatile keeps another thread from
     * seeing a half-built reader.
     */
    private static volatile AsyncTextReader instance = null;
    private Handler mainHandler;
    private ExecutorService mThreadPool;
    /**
     * Guards pendingTasks, resultCache and the generation check together, and is the monitor that
     * waiting readers sleep on and workers notify.
     */
    private final Object mLock = new Object();
    /**
     * Holds raw results keyed by task; since ConnectionTask equality uses only class, source and
     * mode, reads with different length or flags share one entry.
     */
    private final TaskResultCache resultCache = new TaskResultCache();
    /**
     * Tasks submitted but not yet finished; a reader keeps waiting only while its task is reported
     * here.
     */
    private final PendingTaskSet pendingTasks = new PendingTaskSet();
    /**
     * Incremented by every clearCaches; a runnable remembers the value at construction and stores
     * its result only if it is still current.
     */
    private volatile int mCacheGeneration = 0;

    /**
     * Reads ExtractedText; its mode 2 differs from the text modes 0 and 1, and its distinct class
     * already makes equals fail against a TextTask.
     */
    static class ExtractedTextTask extends ConnectionTask {
        ExtractedTextRequest request;
        int flags;

        ExtractedTextTask(int source, ExtractedTextRequest extractedTextRequest, int flags) {
            super(source, 2);
            this.request = extractedTextRequest;
            this.flags = flags;
        }

        @Override
        Object execute(InputConnection inputConnection) {
            return extractText(inputConnection);
        }

        /**
         * With no connection the result is null, which runSync still stores in the cache as the
         * answer.
         */
        ExtractedText extractText(InputConnection inputConnection) {
            if (inputConnection != null) {
                return inputConnection.getExtractedText(this.request, this.flags);
            }
            return null;
        }

        @Override
        Object convertResult(Object result) {
            return castExtractedText(result);
        }

        /**
         * Anything that is not ExtractedText, including the null returned for a missing key or a
         * failed read, becomes null.
         */
        ExtractedText castExtractedText(Object result) {
            if (result instanceof ExtractedText) {
                return (ExtractedText) result;
            }
            return null;
        }
    }

    /**
     * Reads text around the cursor: mode 0 is before the cursor, mode 1 after, and any other mode
     * yields null.
     */
    static class TextTask extends ConnectionTask {
        int length;
        int flags;

        TextTask(int source, int mode, int length, int flags) {
            super(source, mode);
            this.length = length;
            this.flags = flags;
        }

        // A task that reads at least as much text with the same flags covers the other one.
        @Override
        public boolean isSameTask(ConnectionTask connectionTask) {
            // The cast is reached only after super.isSameTask, whose equals requires the same
            // class, so it cannot fail.
            if (!super.isSameTask(connectionTask) || this.flags != ((TextTask) connectionTask).flags || this.length < ((TextTask) connectionTask).length) {
                return false;
            }
            return true;
        }

        @Override
        Object execute(InputConnection inputConnection) {
            return fetchText(inputConnection);
        }

        CharSequence fetchText(InputConnection inputConnection) {
            if (inputConnection != null) {
                switch (this.mode) {
                    case 0:
                        return inputConnection.getTextBeforeCursor(this.length, this.flags);
                    case 1:
                        return inputConnection.getTextAfterCursor(this.length, this.flags);
                    default:
                        return null;
                }
            }
            return null;
        }

        @Override
        Object convertResult(Object result) {
            return castText(result);
        }

        /**
         * The cached value under this task's key may be longer than length, so it is trimmed to
         * this task's length and side; a null or non-text value yields null.
         */
        CharSequence castText(Object result) {
            if (result instanceof CharSequence) {
                return sliceText((CharSequence) result, this.length, this.mode == 1);
            } else {
                return null;
            }
        }

        /**
         * After-cursor text keeps the first length chars, and before-cursor text keeps the last length.
         * A cached 25-char prefix "…uvwxyz" read with length 3 becomes "xyz". A longer request than
         * the cached text returns only what is cached.
         */
        private CharSequence sliceText(CharSequence charSequence, int length, boolean keepStart) {
            if (keepStart) {
                if (TextUtils.isEmpty(charSequence)) {
                    return "";
                }
                if (length < charSequence.length()) {
                    return charSequence.subSequence(0, length);
                }
                return charSequence;
            } else if (TextUtils.isEmpty(charSequence)) {
                return "";
            } else {
                if (length < charSequence.length()) {
                    return charSequence.subSequence(charSequence.length() - length, charSequence.length());
                }
                return charSequence;
            }
        }
    }

    class TaskRunnable<T> implements Runnable {
        private final boolean callbackMode;
        private final ConnectionTask<T> task;
        private volatile boolean mCanceled;
        private final Callback<T> callback;
        /**
         * Read when the runnable is constructed on the submitting thread, not when it runs, so a
         * clear in between makes its result be dropped.
         */
        private final int mGeneration = AsyncTextReader.this.mCacheGeneration;

        /**
         * This constructor sets callbackMode false and no callback, so run goes to runSync, which
         * fills the cache.
         */
        TaskRunnable(ConnectionTask<T> connectionTask) {
            this.task = connectionTask;
            this.callbackMode = false;
            this.callback = null;
        }

        @Override
        public void run() {
            if (this.callbackMode) {
                runWithCallback();
            } else {
                runSync();
            }
        }

        /**
         * Runs the task and posts the outcome to the main thread: failure code 1 for a null
         * result, otherwise onSuccess with the raw result cast to T; failure code 0 is posted when
         * the runnable was canceled.
         */
        private void runWithCallback() {
            if (this.mCanceled) {
                AsyncTextReader.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TaskRunnable.this.callback != null) {
                            TaskRunnable.this.callback.onFailure(0, null);
                        }
                    }
                });
            }
            final Object result = this.task.execute(AsyncTextReader.this.getConnectionByKind(this.task.source));
            if (this.callback == null) {
                return;
            }
            if (result == null) {
                AsyncTextReader.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TaskRunnable.this.callback.onFailure(1, null);
                    }
                });
            } else {
                AsyncTextReader.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TaskRunnable.this.callback.onSuccess((T) result);
                    }
                });
            }
        }

        /**
         * Unless caches were cleared since this runnable was created, removal from pending and
         * storing the result happen under mLock, followed by notifyAll,
         * so waiters in runTask/runTextTask wake. A null result is stored too, and later reads
         * return null from the cache until it is cleared.
         */
        private void runSync() {
            if (!this.mCanceled) {
                // The connection is looked up when the task runs, so it reflects the service's
                // connection at that moment, and the call happens before taking mLock so the lock
                // is not held during a possibly slow connection call.
                Object result = this.task.execute(AsyncTextReader.this.getConnectionByKind(this.task.source));
                synchronized (AsyncTextReader.this.mLock) {
                    // A changed generation means clearCaches ran meanwhile and already emptied
                    // both collections, so the result is not stored against newer input.
                    if (this.mGeneration == AsyncTextReader.this.mCacheGeneration) {
                        AsyncTextReader.this.pendingTasks.remove(this);
                        AsyncTextReader.this.resultCache.put(this.task, result);
                    }
                    // Notified in both cases so waiters recheck pendingTasks; after a clear their
                    // task is gone and they read null from the emptied cache.
                    AsyncTextReader.this.mLock.notifyAll();
                }
            }
        }

        ConnectionTask<T> getTask() {
            return this.task;
        }

        /**
         * Only stops runSync if set before it starts; a task already executing still completes and
         * stores its result.
         */
        public void cancel() {
            this.mCanceled = true;
        }
    }

    public static AsyncTextReader getInstance() {
        if (instance == null) {
            synchronized (AsyncTextReader.class) {
                // The second null check under the class lock stops two threads that both saw null
                // from creating two readers.
                if (instance == null) {
                    instance = new AsyncTextReader();
                }
            }
        }
        return instance;
    }

    private AsyncTextReader() {
        // Callback outcomes are posted to the main looper; the pool has exactly two worker
        // threads.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mThreadPool = Executors.newFixedThreadPool(2);
    }

    public CharSequence getTextBeforeCursor(int length, int flags) {
        // Reads from whatever connection the service currently reports, with the default 100 ms
        // timeout.
        return readTextBefore(InputCoreManager.imeService.getCurrentInputConnection(), length, flags);
    }

    public CharSequence readTextBefore(InputConnection inputConnection, int length, int flags) {
        return readTextBefore(inputConnection, length, flags, 100);
    }

    public CharSequence readTextBefore(InputConnection inputConnection, int length, int flags, long timeoutMs) {
        // A negative length gives null and zero gives an empty string, without touching the
        // connection.
        if (length < 0) {
            return null;
        }
        if (length == 0) {
            return "";
        }
        // A SysInputConnection gets source 1 and a FakeInputConnection source 2, but only source 1
        // can take the pooled path below, so a fake connection is always read directly.
        int source = -1;
        if (inputConnection instanceof SysInputConnection) {
            source = 1;
        } else if (inputConnection instanceof FakeInputConnection) {
            source = 2;
        }
        // Only a system connection read on the main thread, while the current package is not the
        // one named here, goes through the pool; reads off the main thread call the connection
        // directly.
        if (source == 1 && Looper.myLooper() == Looper.getMainLooper() && !"com.baidu.input_heisha".equals(InputCoreManager.getCurrentPackageName())) {
            // A read that times out returns null rather than holding up the main thread.
            return runTextTask(new TextTask(source, 0, length, flags), timeoutMs);
        }
        if (inputConnection != null) {
            return inputConnection.getTextBeforeCursor(length, flags);
        }
        return null;
    }

    public CharSequence getTextAfterCursor(int length, int flags) {
        return readTextAfter(InputCoreManager.imeService.getCurrentInputConnection(), length, flags);
    }

    public CharSequence readTextAfter(InputConnection inputConnection, int length, int flags) {
        return readTextAfter(inputConnection, length, flags, 100);
    }

    /**
     * Same rules as readTextBefore, except only a system connection is recognised, so every other
     * connection is read directly.
     */
    public CharSequence readTextAfter(InputConnection inputConnection, int length, int flags, long timeoutMs) {
        if (length < 0) {
            return null;
        }
        if (length == 0) {
            return "";
        }
        int source = -1;
        if (inputConnection instanceof SysInputConnection) {
            source = 1;
        }
        if (source == 1 && Looper.myLooper() == Looper.getMainLooper() && !"com.baidu.input_heisha".equals(InputCoreManager.getCurrentPackageName())) {
            return runTextTask(new TextTask(source, 1, length, flags), timeoutMs);
        }
        if (inputConnection != null) {
            return inputConnection.getTextAfterCursor(length, flags);
        }
        return null;
    }

    public ExtractedText getExtractedText(ExtractedTextRequest extractedTextRequest, int flags) {
        return readExtractedText(extractedTextRequest, flags, 100);
    }

    public ExtractedText readExtractedText(ExtractedTextRequest extractedTextRequest, int flags, long timeoutMs) {
        return readExtractedText(InputCoreManager.imeService.getCurrentInputConnection(), extractedTextRequest, flags, timeoutMs);
    }

    public ExtractedText readExtractedText(InputConnection inputConnection, ExtractedTextRequest extractedTextRequest, int flags, long timeoutMs) {
        // A null request returns null before any connection is consulted; otherwise routing
        // matches readTextBefore, and since the task key holds only source and mode, different
        // requests or flags share one cached result.
        if (extractedTextRequest == null) {
            return null;
        }
        int source = -1;
        if (inputConnection instanceof SysInputConnection) {
            source = 1;
        }
        if (source == 1 && Looper.myLooper() == Looper.getMainLooper() && !"com.baidu.input_heisha".equals(InputCoreManager.getCurrentPackageName())) {
            return (ExtractedText) runTask(new ExtractedTextTask(source, extractedTextRequest, flags), timeoutMs);
        }
        if (inputConnection != null) {
            return inputConnection.getExtractedText(extractedTextRequest, flags);
        }
        return null;
    }

    // Runs the task on the pool and waits up to timeoutMs ms for its result.
    private CharSequence runTextTask(TextTask textTask, long timeoutMs) {
        synchronized (this.mLock) {
            // A hit returns at once, even when the stored value is null from a failed read, and
            // the cached text is sliced to this task's length.
            if (this.resultCache.contains(textTask)) {
                return (CharSequence) this.resultCache.get(textTask);
            }
            // A matching task already in flight, such as a prefetch, is joined instead of
            // submitted again.
            if (!this.pendingTasks.contains(textTask)) {
                submitTask(new TaskRunnable(textTask));
            }
            long startTime = System.currentTimeMillis();
            long currentTimeMillis = startTime;
            // The remaining time is recomputed after each wake, so interrupts or early wakeups
            // never stretch the total past timeoutMs. With timeoutMs = 100 and a wake at 40 ms, the wait resumes
            // for 60 ms.
            while (this.pendingTasks.contains(textTask)) {
                long elapsed = currentTimeMillis - startTime;
                if (elapsed >= timeoutMs) {
                    break;
                }
                try {
                    // wait releases mLock, which lets the worker enter its synchronized block to
                    // store the result and notify.
                    this.mLock.wait(timeoutMs - elapsed);
                } catch (InterruptedException e) {
                }
                currentTimeMillis = System.currentTimeMillis();
            }
            // After a timeout the task is still pending and absent from the cache, so get yields
            // null; a result that arrives later is still cached for the next read.
            return (CharSequence) this.resultCache.get(textTask);
        }
    }

    /**
     * Same wait-and-cache steps as runTextTask for any task type, returning the task's converted
     * result, or null on timeout.
     */
    private <T> T runTask(ConnectionTask<T> connectionTask, long timeoutMs) {
        synchronized (this.mLock) {
            if (this.resultCache.contains(connectionTask)) {
                return this.resultCache.get(connectionTask);
            }
            if (!this.pendingTasks.contains(connectionTask)) {
                submitTask(new TaskRunnable(connectionTask));
            }
            long startTime = System.currentTimeMillis();
            long currentTimeMillis = startTime;
            while (this.pendingTasks.contains(connectionTask)) {
                long elapsed = currentTimeMillis - startTime;
                if (elapsed >= timeoutMs) {
                    break;
                }
                try {
                    this.mLock.wait(timeoutMs - elapsed);
                } catch (InterruptedException e) {
                }
                currentTimeMillis = System.currentTimeMillis();
            }
            return this.resultCache.get(connectionTask);
        }
    }

    public void onInputUpdate(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
        // Any cursor or text change drops every cached read and starts a fresh prefetch.
        clearCaches();
        scheduleDefaultPrefetch();
    }

    public void onStart() {
        clearCaches();
    }

    public void onStop() {
        clearCaches();
    }

    private void scheduleDefaultPrefetch() {
        // Prefetches 25 chars before and 5 after the cursor from the system connection with flags
        // 0; because keys ignore length, a later main-thread read of either side is served from
        // these entries and gets at most 25 or 5 chars.
        submitTask(new TaskRunnable(new TextTask(1, 0, 25, 0)));
        submitTask(new TaskRunnable(new TextTask(1, 1, 5, 0)));
    }

    void clearCaches() {
        synchronized (this.mLock) {
            // Runnables created before this point no longer match the generation and discard their
            // results.
            this.mCacheGeneration++;
            this.pendingTasks.clear();
            this.resultCache.clear();
        }
    }

    private void submitTask(TaskRunnable taskRunnable) {
        // Added before submitting so a fast worker cannot finish and remove it before it is
        // recorded, which would leave readers waiting on a task that never leaves the set.
        this.pendingTasks.add(taskRunnable);
        this.mThreadPool.submit(taskRunnable);
    }

    /**
     * Kind 0 is the service's current connection, 1 the system one and 2 the fake one; any other
     * kind gives null, which each shown task turns into a null result.
     */
    private InputConnection getConnectionByKind(int kind) {
        InputConnection inputConnection = null;
        switch (kind) {
            case 0:
                inputConnection = InputCoreManager.imeService.getCurrentInputConnection();
                break;
            case 1:
                inputConnection = InputCoreManager.imeService.getSysConnection();
                break;
            case 2:
                inputConnection = InputCoreManager.imeService.getFakeInputConnection();
                break;
        }
        return inputConnection;
    }
}
