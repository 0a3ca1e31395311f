package com.baidu;

/**
 * Posted when the keyboard switches from one panel to another: the panel ids it leaves (from) and
 * enters (to). One shared instance also keeps the skin type of the panel now showing.
 */
public class CandidateShowEvent implements BusEvent {
    private static final CandidateShowEvent INSTANCE = new CandidateShowEvent();

    private int from = -1;
    private int to = -1;
    private byte currentType;

    public static CandidateShowEvent getInstance() {
        return INSTANCE;
    }

    /** The shared event, to be filled and sent. */
    public static CandidateShowEvent obtain() {
        return INSTANCE;
    }

    public CandidateShowEvent set(int from, int to) {
        this.from = from;
        this.to = to;
        return this;
    }

    /** Posts the event to the panels. */
    public void sendToTarget() {
        EventBus.getInstance().post(this);
    }

    /** Records the skin type of the panel now showing; it becomes the target of the next switch. */
    public void setSkinType(int type) {
        from = currentType;
        to = type;
        currentType = (byte) type;
    }

    public byte getCurrentType() {
        return currentType;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public boolean isSticky() {
        return false;
    }
}
