/*
 * Holds one lazily created instance in which four input handlers are built around a single shared
 * KeyStateStore. getInstance() uses double-checked locking, and the volatile field lets other
 * threads see the instance only after it is fully constructed.
 */
package com.baidu;

public class KeyHandlerManager {

    private static volatile KeyHandlerManager instance;

    private KeyStateStore sharedState;
    private InputHandler directHandler;
    private InputHandler emojiHandler;
    private InputHandler symbolHandler;
    private InputHandler candidateHandler;

    private KeyHandlerManager() {
        sharedState = new KeyStateStore();
        directHandler = new KeyHandlerHolder(sharedState);
        emojiHandler = new EmojiHandler(sharedState);
        symbolHandler = new SymbolHandler(sharedState);
        candidateHandler = new CandidateHandler(sharedState);
    }

    public static KeyHandlerManager getInstance() {
        if (instance == null) {
            synchronized (KeyHandlerManager.class) {
                if (instance == null) {
                    instance = new KeyHandlerManager();
                }
            }
        }
        return instance;
    }

    public void dispatch(String keyLabel, int keyCode) {

    }
}
