/*
 * It is itself a Listener and keeps the one given to setListener, replacing any earlier value.
 */
package com.baidu;

public class ListenerHolder implements Listener {
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
