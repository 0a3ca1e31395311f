package com.baidu;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Messages by channel name: send hands the object to every listener registered for that name, on
 * the sender's thread.
 */
public class ChannelMessageBus {

    public interface Listener {
        void onMessage(String channel, Object message);
    }

    private static final ChannelMessageBus INSTANCE = new ChannelMessageBus();
    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public static ChannelMessageBus getInstance() {
        return INSTANCE;
    }

    public void register(String channel, Listener listener) {
        List<Listener> list = listeners.get(channel);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(channel, list);
        }
        list.add(listener);
    }

    public void unregister(String channel, Listener listener) {
        List<Listener> list = listeners.get(channel);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void send(String channel, Object message) {
        List<Listener> list = listeners.get(channel);
        if (list != null) {
            for (Listener listener : list) {
                listener.onMessage(channel, message);
            }
        }
    }
}
