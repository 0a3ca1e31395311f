package com.baidu;

/**
 * Handles one action that a web page asks of the keyboard through the JS bridge. data is the
 * call's JSON argument; the handler answers through callback.
 */
public interface BridgeHandler {
    void handle(String data, BridgeCallback callback);
}
