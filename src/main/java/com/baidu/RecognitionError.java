package com.baidu;

/**
 * The semantic (nlu) result a recognition ended with: the element the speech was understood as,
 * which voice commands act on. Null when the speech carried no such element.
 */
public class RecognitionError {
    private final BaseEvent element;

    public RecognitionError(BaseEvent element) {
        this.element = element;
    }

    public BaseEvent getElement() {
        return element;
    }
}
