package com.baidu;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named configurations (whitelists and the like). find gives the entry of a key, findListener its
 * configuration, findMatcher the rule its source function builds from the configuration's data.
 */
public class DataRegistry {
    /** A registered key and its configuration. */
    public static class Entry {
        private final String key;
        private final ConfigListener listener;

        Entry(String key, ConfigListener listener) {
            this.key = key;
            this.listener = listener;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return listener.getData();
        }
    }

    private static final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    public static void register(String key, ConfigListener listener) {
        if (key != null && listener != null) {
            entries.put(key, new Entry(key, listener));
        }
    }

    public static Entry find(String key) {
        return key == null ? null : entries.get(key);
    }

    public static ConfigListener findListener(String key) {
        Entry entry = find(key);
        return entry == null ? null : entry.listener;
    }

    /** The rule the entry's source builds from its current data; null when there is none. */
    public static RegistryRule findMatcher(String key) {
        ConfigListener listener = findListener(key);
        if (!(listener instanceof ListenerWithSource)) {
            return null;
        }
        ListenerWithSource ws = (ListenerWithSource) listener;
        if (ws.getSource() == null) {
            return null;
        }
        try {
            Object rule = ws.getSource().apply(ws.getListener().getData());
            return rule instanceof RegistryRule ? (RegistryRule) rule : null;
        } catch (Exception e) {
            return null;
        }
    }
}
