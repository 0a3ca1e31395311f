/*
 * Input handler that only keeps the KeyStateStore it was constructed with.
 */
package com.baidu;

public class CandidateHandler implements InputHandler {

    private KeyStateStore state;

    public CandidateHandler(KeyStateStore state) {
        this.state = state;
    }
}
