package com.baidu;

/**
 * A cloud request that CloudController runs: its request type (2 suggestions, 3 a card, 4 a search
 * hint, 5 AI replies, else plain cloud candidates), its priority, the text it sends, and what it
 * does with the answer. resultSlot receives the answer.
 */
public abstract class BaseCloudTask<T> {

    protected CloudResultCallback<T> resultSlot;
    protected int wordType;
    protected int priority;

    public BaseCloudTask(CloudResultCallback<T> resultSlot, int requestType, int priority) {
        this.resultSlot = resultSlot;
        this.wordType = requestType;
        this.priority = priority;
    }

    public int getRequestType() {
        return wordType;
    }

    public int getPriority() {
        return priority;
    }

    /** The trigger level sent to the engine; 0 unless a task asks for more. */
    public int getCount() {
        return 0;
    }

    /** The request's state: 1 sent, 2 answered, -1 failed. */
    public void onEvent(byte state) {
    }

    /** The text to send, taken from the composition; null sends nothing. */
    public abstract String toText(ComposingBuffer buf);

    public abstract void showResult();

    public abstract boolean shouldSkip();

    public abstract void onSelect(String word);

    public abstract void onHide();

    public abstract int getDelay();

    /** The answer's items; null means the answer failed. */
    public abstract Object[] getItems();
}
