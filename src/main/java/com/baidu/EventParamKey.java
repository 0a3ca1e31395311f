package com.baidu;

/**
 * Key names of the event file (event.ini) that the reader looks up.
 */
public final class EventParamKey {
    public static final String[] ID = {"ID"};

    private EventParamKey() {
    }
}
