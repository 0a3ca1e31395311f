/*
 * Holds two LimitList key lists, pending and recent, both created empty; KeyHandlerManager shares
 * one instance among its handlers.
 */
package com.baidu;

import com.baidu.input.ime.hardkey.LimitList;

import java.util.List;

public class KeyStateStore {

    private List<Object> pendingKeys;
    private List<Object> recentKeys;

    public KeyStateStore() {
        pendingKeys = new LimitList<>();
        recentKeys = new LimitList<>();
    }
}
