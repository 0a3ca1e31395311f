/*
 * Routes integer-coded events to listeners that subscribe per event type. Subscriptions live in a
 * map of lists guarded by this center's monitor. Subscribe and cancel are synchronized, and each
 * delivery copies the list under the same lock before calling out. Events are wrapped in EventTask
 * runnables: sendEvent runs one at once on the main thread or posts it to a Handler built with the
 * main looper, while postEvent always posts it 120 ms later in asynchronous mode. Each task skips
 * disabled listeners and those whose optional EventIntent does not match, then calls the sync or
 * async callback.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.browser.core.INoProGuard;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.EventHandler;
import com.baidu.EventIntent;
import com.baidu.EventIntentMatcher;
import com.baidu.SailorEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BdSailorEventCenter implements INoProGuard {

    public static final int EVENT_WEBPAGE_ON_CREATED = 1;

    public static final int EVENT_WEBPAGE_ON_CLICK = 2;

    public static final int EVENT_WEBPAGE_ON_OVERRIDE_URL_LOADING = 3;

    public static final int EVENT_WEBPAGE_ON_LOAD_URL = 4;

    public static final int EVENT_WEBPAGE_ON_PAGE_STARTED = 5;

    public static final int EVENT_WEBPAGE_ON_RECEIVED_ERROR = 6;

    public static final int EVENT_WEBPAGE_ON_GET_ERROR_CONTENT = 7;

    public static final int EVENT_WEBPAGE_ON_UPDATE_VISITED_HISTORY = 8;

    public static final int EVENT_WEBPAGE_ON_PROGRESS_CHANGED = 9;

    public static final int EVENT_WEBPAGE_ON_PAGE_FINISHED = 10;

    public static final int EVENT_WEBPAGE_ON_PAGE_GO_FORWARD = 11;

    public static final int EVENT_WEBPAGE_ON_PAGE_GO_BACK = 12;

    public static final int EVENT_WEBPAGE_ON_RELOAD = 14;

    public static final int EVENT_WEBPAGE_ON_DESTROY = 15;

    public static final int EVENT_WEBPAGE_ON_DETACHED_FROM_FORGROUND = 16;

    public static final int EVENT_WEBPAGE_ON_ATTACHED_TO_FORGROUND = 17;

    public static final int EVENT_WEBPAGE_ON_RECEIVED_TITLE = 18;

    public static final int EVENT_WEBPAGE_ON_FIRST_LAYOUT = 19;

    public static final int EVENT_WEBPAGE_ON_FIRST_PAINT = 20;

    public static final int EVENT_WEBPAGE_ON_FIRST_SCREEN_PAINT = 21;

    public static final int EVENT_WEBPAGE_ON_WEBVIEW_BACK_FORWARD = 22;

    public static final int EVENT_WEBPAGE_ON_NEW_PRELOAD_PAGE = 23;

    public static final int EVENT_WEBPAGE_ON_TEXT_SEARCH = 300;

    public static final int EVENT_FEATURE_ON_ENABLE = 100;

    public static final int EVENT_FEATURE_ON_DISABLE = 101;

    public static final int EVENT_FEATURE_ON_PRELOAD_SWITCH = 200;
    
    public static final int EVENT_FRAME_NET_CHANGED = 400;
    
    public static final int EVENT_FRAME_NIGHT_MODE_CHANGED = 401;
    
    public static final int EVENT_FRAME_WINDOW_CHANGE = 402;

    /**
     * Delay in milliseconds that postEvent passes to Handler.postDelayed before an asynchronous
     * task may run.
     */
    public static final long DEFAULT_ASYNC_MSG_DELAYED_TIME = 120L;

    /**
     * Created with the main looper in the constructor; every task from postEvent, and from
     * sendEvent off the main thread, is queued here.
     */
    private Handler mHandler;

    /**
     * Maps event type to listener list; it is read or changed only while holding this center's
     * lock, through the synchronized methods and EventTask.run.
     */
    private ListenerMap mEventBindings;

    public BdSailorEventCenter() {
        mHandler = new EventHandler(this, Looper.getMainLooper());
        mEventBindings = new ListenerMap();
    }

    /**
     * Lists are created on the first subscribe for a type and are never taken out of the map, so a
     * type whose listeners were all cancelled keeps an empty list.
     */
    static class ListenerMap extends HashMap<Integer, List<SailorEventListener>> {

        private ListenerMap() {
        }

        /**
         * Appends without checking for duplicates, so subscribing the same listener twice for one
         * type makes it receive each event twice.
         */
        private void addListener(int evenType, SailorEventListener listener) {
            List<SailorEventListener> listeners = super.get(evenType);
            if (listeners == null) {
                listeners = new ArrayList<SailorEventListener>();
                listeners.add(listener);
                super.put(evenType, listeners);
            } else {
                listeners.add(listener);
            }
        }

        /**
         * List.remove(Object) drops only the first equal entry, so a listener added twice needs
         * two cancels; unknown types or listeners are ignored.
         */
        private void removeListener(int eventType, SailorEventListener listener) {
            List<SailorEventListener> listeners = super.get(eventType);
            if (listeners != null && listeners.size() > 0) {
                listeners.remove(listener);
            }
        }

        private List<SailorEventListener> getListeners(int eventType) {
            return super.get(eventType);
        }
    }

    /**
     * Does nothing; the center keeps no context.
     */
    public void init(Context context) {
    }

    /**
     * Synchronized on the center so it cannot interleave with another change or with the snapshot
     * taken in EventTask.run.
     */
    public synchronized void subscribeEvent(int eventType, SailorEventListener listener) {
        mEventBindings.addListener(eventType, listener);
    }

    public synchronized void cancelSubscribeEvent(int eventType, SailorEventListener listener) {
        mEventBindings.removeListener(eventType, listener);
    }

    /**
     * Always deferred, even when called on the main thread, and dispatched in ASYNC mode, so
     * listeners get onSailorAsyncEventReceived.
     */
    public void postEvent(int eventType, BdSailorEventArgs<?> eventArgs) {
        EventTask task = new EventTask(eventType, eventArgs, DispatchMode.ASYNC);
        mHandler.postDelayed(task, DEFAULT_ASYNC_MSG_DELAYED_TIME);
    }

    /**
     * On the main thread the listeners run before this returns; from any other thread the task is
     * only queued with no delay, so the caller continues before delivery. Either way the SYNC
     * callback is used.
     */
    public void sendEvent(int eventType, BdSailorEventArgs<?> eventArgs) {
        EventTask task = new EventTask(eventType, eventArgs);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            mHandler.post(task);
        }
    }

    enum DispatchMode {
        SYNC, ASYNC
    }

    /**
     * One delivery of one event: its id, its arguments and which listener callback to use. A new
     * task is built per send or post and run once.
     */
    class EventTask implements Runnable {

        private int eventId;

        private BdSailorEventArgs<?> eventArgs;

        private DispatchMode mode;

        public EventTask(int eventId, BdSailorEventArgs<?> eventArgs) {
            this.eventId = eventId;
            this.eventArgs = eventArgs;
            this.mode = DispatchMode.SYNC;
        }

        public EventTask(int eventId, BdSailorEventArgs<?> eventArgs, DispatchMode mode) {
            this.eventId = eventId;
            this.eventArgs = eventArgs;
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                BdLog.d("An event is publishing:" + eventId);

                List<SailorEventListener> listeners;
                // Copying under the lock lets listeners subscribe or cancel from inside their
                // callback without disturbing this loop, and callbacks run without holding the
                // lock.
                synchronized (BdSailorEventCenter.this) {
                    List<SailorEventListener> current = mEventBindings.getListeners(eventId);
                    // No list means nobody ever subscribed to this type, so the event is dropped.
                    if (current == null) {
                        return;
                    }
                    listeners = new ArrayList<SailorEventListener>(current);
                }
                for (SailorEventListener listener : listeners) {
                    try {
                        EventIntent eventIntent = listener.getEventIntent();
                        boolean match = true;
                        // A listener with no intent accepts every event of the type it subscribed
                        // to; otherwise the matcher decides.
                        if (eventIntent != null) {
                            match = EventIntentMatcher.matches(eventId, eventArgs, listener, eventIntent);
                        }
                        if (!listener.isEnable() || !match) {
                            continue;
                        }
                        if (mode == DispatchMode.SYNC) {
                            listener.onSailorEventReceived(eventId, eventArgs);
                        } else if (mode == DispatchMode.ASYNC) {
                            // Async delivery runs at least 120 ms after posting, so the page may
                            // have been destroyed by then. Finding a destroyed web view ends the
                            // whole run, so listeners later in the snapshot do not get the event
                            // either.
                            BdWebView webView = eventArgs.getWebView();
                            if (webView != null && webView.isDestroyed()){
                                BdLog.e(webView+" has been destoryed, do not post event agian.");
                                return ;
                            }

                            listener.onSailorAsyncEventReceived(eventId, eventArgs);
                        } else {
                            Log.e(BdSailorEventCenter.class.getSimpleName(), "not support event type. " + mode.name());
                        }
                    } catch (Exception e) {
                        BdLog.logException(e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
