package com.baidu;

/**
 * Posted when the candidate-bar state changes, with the type of the old and the new state (0 when
 * there was no old state).
 */
public class CandStateTypeEvent implements BusEvent {
    private final int oldType;
    private final int newType;

    public CandStateTypeEvent(int oldType, int newType) {
        this.oldType = oldType;
        this.newType = newType;
    }

    public int getOldType() {
        return oldType;
    }

    public int getNewType() {
        return newType;
    }

    public boolean isSticky() {
        return false;
    }
}
