package com.baidu;

/**
 * Receives the answer of a web-page bridge call, as JSON text or null.
 */
public interface BridgeCallback {
    void onResult(String result);
}
