/*
 * Input handler holding the KeyStateStore passed to its constructor.
 */
package com.baidu;

public class EmojiHandler implements InputHandler {

    private KeyStateStore state;

    public EmojiHandler(KeyStateStore state) {
        this.state = state;
    }
}
