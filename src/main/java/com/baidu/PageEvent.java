package com.baidu;

/** A DOM event the app sends to the page, by its event type name. */
public class PageEvent {
    private final String type;

    public PageEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
