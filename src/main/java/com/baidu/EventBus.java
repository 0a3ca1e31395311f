package com.baidu;

import android.os.Handler;
import android.os.Looper;

import com.baidu.input.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process event bus: subscribers register per event class, with a priority (higher first), the
 * thread they want the event on, and whether the last sticky event of that class is handed over at once.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private static final class Subscription {
        final Object subscriber;
        final int priority;
        final ThreadMode mode;

        Subscription(Object subscriber, int priority, ThreadMode mode) {
            this.subscriber = subscriber;
            this.priority = priority;
            this.mode = mode;
        }
    }

    private final Map<Class<?>, List<Subscription>> subscriptions = new HashMap<>();
    private final Map<Class<?>, BusEvent> stickyEvents = new HashMap<>();
    private Handler mainHandler;

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void register(Object subscriber, Class<?> eventClass, boolean sticky, int priority, ThreadMode mode) {
        Subscription added = new Subscription(subscriber, priority, mode);
        BusEvent stickyEvent;
        synchronized (this) {
            List<Subscription> list = subscriptions.get(eventClass);
            if (list == null) {
                list = new ArrayList<>();
                subscriptions.put(eventClass, list);
            }
            for (Subscription s : list) {
                if (s.subscriber == subscriber) {
                    return;
                }
            }
            int at = 0;
            while (at < list.size() && list.get(at).priority >= priority) {
                at++;
            }
            list.add(at, added);
            stickyEvent = sticky ? stickyEvents.get(eventClass) : null;
        }
        if (stickyEvent != null) {
            deliver(added, stickyEvent);
        }
    }

    /** Registers for events of the class, delivered on the posting thread. */
    public void subscribe(Object subscriber, Class<?> eventClass) {
        register(subscriber, eventClass, false, 0, ThreadMode.PostThread);
    }

    public synchronized void unregister(Object subscriber, Class<?> eventClass) {
        List<Subscription> list = subscriptions.get(eventClass);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).subscriber == subscriber) {
                list.remove(i);
            }
        }
        if (list.isEmpty()) {
            subscriptions.remove(eventClass);
        }
    }

    public void unsubscribe(Object subscriber, Class<?> eventClass) {
        unregister(subscriber, eventClass);
    }

    public void post(BusEvent event) {
        if (event == null) {
            return;
        }
        List<Subscription> targets;
        synchronized (this) {
            if (event.isSticky()) {
                stickyEvents.put(event.getClass(), event);
            }
            List<Subscription> list = subscriptions.get(event.getClass());
            targets = list == null ? null : new ArrayList<>(list);
        }
        if (targets != null) {
            for (Subscription s : targets) {
                deliver(s, event);
            }
        }
    }

    private void deliver(final Subscription s, final BusEvent event) {
        if (!(s.subscriber instanceof EventSubscriber)) {
            return;
        }
        final EventSubscriber target = (EventSubscriber) s.subscriber;
        if (s.mode == ThreadMode.MainThread && Looper.myLooper() != Looper.getMainLooper()) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onEvent(event);
                }
            });
        } else {
            target.onEvent(event);
        }
    }
}
