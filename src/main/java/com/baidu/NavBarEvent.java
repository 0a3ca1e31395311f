package com.baidu;

/**
 * Posted when the navigation bar is shown (state 0) or hidden (state 1) by the system setting.
 */
public class NavBarEvent implements BusEvent {
    private int state = -1;

    /** Records the new state and posts the event when it changed. */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            EventBus.getInstance().post(this);
        }
    }

    public int getState() {
        return state;
    }

    public boolean isSticky() {
        return false;
    }
}
