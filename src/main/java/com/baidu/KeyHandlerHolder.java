/*
 * Stores the KeyStateStore given at construction; declares InputHandler.
 */
package com.baidu;

public class KeyHandlerHolder implements InputHandler {
    private KeyStateStore handler;
    public KeyHandlerHolder(KeyStateStore kb) {
        handler = kb;
    }
} // KeyHandlerHolder
