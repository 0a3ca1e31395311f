package com.baidu;

import com.baidu.input.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An event of the skin's event table that animations react to, by its id (which is also its state
 * type: 3 is a key press, see {@link PressInfo}). Listeners attached to a key are subscribed to the
 * input events on the {@link EventBus}; an input event matches a key when it carries the key's id.
 * Keys with the same id are equal, so a key obtained anew finds what was bound to the table's key.
 */
public class EventKey {

    public static final byte ID_PRESS = 3;

    private static final Map<Byte, EventKey> shared = new HashMap<>();

    public final byte id;
    /** The state type the key stands for: its id. */
    public final int stateType;
    /** 1 for keys whose animations a new press stops (press keys); else 0. */
    public byte kind;
    /** The same as {@link #kind}. */
    public byte mode;

    private final List<EventSubscriber> listeners = new ArrayList<>();
    private EventSubscriber binding;

    protected EventKey(byte id) {
        this.id = id;
        this.stateType = id;
    }

    /** A new key of the id (a {@link PressInfo} for presses). */
    public static EventKey fromId(byte id) {
        return id == ID_PRESS ? new PressInfo() : new EventKey(id);
    }

    /** The shared key of the id. */
    public static synchronized EventKey obtain(byte id) {
        EventKey key = shared.get(id);
        if (key == null) {
            key = fromId(id);
            shared.put(id, key);
        }
        return key;
    }

    /** 0 when the event is this key's event, else 1. */
    public int match(InputEvent event) {
        return event != null && event.keyCode == id ? 0 : 1;
    }

    public int compareEvent(InputEvent event) {
        return match(event);
    }

    private static void subscribe(EventSubscriber s) {
        EventBus.getInstance().register(s, InputEvent.class, false, 0, ThreadMode.MainThread);
        EventBus.getInstance().register(s, PressEvent.class, false, 0, ThreadMode.MainThread);
    }

    private static void unsubscribe(EventSubscriber s) {
        EventBus.getInstance().unregister(s, InputEvent.class);
        EventBus.getInstance().unregister(s, PressEvent.class);
    }

    public synchronized void addListener(EventSubscriber listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            subscribe(listener);
        }
    }

    public synchronized void removeListener(EventSubscriber listener) {
        if (listeners.remove(listener)) {
            unsubscribe(listener);
        }
    }

    public synchronized List<EventSubscriber> getListeners() {
        return listeners.isEmpty() ? null : new ArrayList<>(listeners);
    }

    /** Makes the binder the one driving this key's animation. */
    public synchronized void attach(EventSubscriber binder) {
        if (binder == null) {
            return;
        }
        binding = binder;
        subscribe(binder);
    }

    public synchronized EventSubscriber getBinding() {
        return binding;
    }

    public synchronized void rebind(EventSubscriber binder) {
        if (binding != null && binding != binder) {
            unsubscribe(binding);
        }
        attach(binder);
    }

    /** Drops every listener and the binding. */
    public synchronized void clean() {
        for (EventSubscriber s : listeners) {
            unsubscribe(s);
        }
        listeners.clear();
        if (binding != null) {
            unsubscribe(binding);
            binding = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventKey && ((EventKey) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * The key press event. The event table gives it PRESS (pressFlag: nonzero shows the normal
     * state during the press) and KEY (a key code; 0 means any key).
     */
    public static class PressInfo extends EventKey implements ParamEvent {
        private static final String[] PARAM_KEYS = {"PRESS", "KEY"};

        public int pressFlag;
        public int keyCode;

        public PressInfo() {
            super(ID_PRESS);
            kind = 1;
            mode = 1;
        }

        @Override
        public String[] getParamKey() {
            return PARAM_KEYS;
        }

        @Override
        public void setParam(int keyIndex, int high, int low) {
            int value = IniReader.parseNumber(high, low);
            if (keyIndex == 0) {
                pressFlag = value;
            } else if (keyIndex == 1) {
                keyCode = value;
            }
        }

        /** A press matches; a press of another key than the one set does not. */
        @Override
        public int match(InputEvent event) {
            if (!(event instanceof PressEvent)) {
                return 1;
            }
            return keyCode == 0 || keyCode == event.keyCode ? 0 : 1;
        }
    }
}
