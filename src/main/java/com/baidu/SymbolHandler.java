/*
 * Input handler storing the KeyStateStore it receives, like its sibling handlers.
 */
package com.baidu;

public class SymbolHandler implements InputHandler {

    private KeyStateStore state;

    public SymbolHandler(KeyStateStore state) {
        this.state = state;
    }
}
