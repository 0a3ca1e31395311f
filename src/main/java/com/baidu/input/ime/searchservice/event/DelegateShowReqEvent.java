package com.baidu.input.ime.searchservice.event;

import com.baidu.BusEvent;

/**
 * Asks the keyboard to show a delegate view (a search card); the keyboard runs the request at
 * once when it is on screen, or keeps it until it is shown.
 */
public class DelegateShowReqEvent implements BusEvent {
    private final Runnable show;

    public DelegateShowReqEvent(Runnable show) {
        this.show = show;
    }

    public void showDelegate() {
        if (show != null) {
            show.run();
        }
    }

    public boolean isSticky() {
        return false;
    }
}
