package com.baidu;

/**
 * The state of one key input on its way from the touch to the input core: the touched key and
 * point, the code it gives, and flags of how it was pressed. The keyboard keeps two: the key being
 * touched and the key being dispatched (a copy of it). A composing buffer keeps one per typed
 * letter.
 */
public class CandidateInfo implements Cloneable {
    /** A copy of this key input (its fields, as copyFrom copies them). */
    @Override
    public CandidateInfo clone() throws CloneNotSupportedException {
        return (CandidateInfo) super.clone();
    }

    /** flags: shifted (upper case) letter. */
    public static final int FLAG_SHIFT = 1;
    /** flags: a multi-touch key. */
    public static final int FLAG_MULTI = 2;
    /** flags: the letter may be matched fuzzily. */
    public static final int FLAG_FUZZY = 4;

    /** The code the key gives, and its alternative code and value. */
    public int code;
    public int altCode;
    public int altValue;
    public int keyCode;
    public int keyValue;
    public int actionCode;
    public int pendingKey;
    /** The key's index in the keyboard, and its index as a short for the sound table. */
    public int index;
    public short keyIndex;
    /** How the key was hit: action type, states of touch and press. */
    public int action;
    public int state;
    public int touchState;
    public int pressState;
    public int flags;
    public int inputSource;
    /** Where: the key point and the first touch point. */
    public int x;
    public int y;
    public int touchX;
    public int touchY;
    public float pressure;
    public float size;
    /** Upper case state of a letter (0 lower, 1 upper), the character a modifier maps it to. */
    public byte composingFlag;
    public int mappedValue;
    /** Position in a multi-tap sequence. */
    public int sequence;
    /** Extra data of the key for the core. */
    public Object extra;
    public boolean isTextKey;
    /** Where the dispatch stands: 0 idle, otherwise the code being dispatched. */
    public int dispatchState;
    /** The text the key puts in, when it is not a single code. */
    public String keyText;
    public boolean hasPair;
    public boolean moving;
    public boolean down;
    public boolean consumed;
    public boolean fixed;
    public boolean repeatAction;
    public boolean dispatchPending;
    public boolean fromLongPress;
    public boolean longPressed;
    public boolean handled;

    /** Clears everything for the next touch. */
    public void reset() {
        code = altCode = altValue = keyCode = keyValue = actionCode = pendingKey = 0;
        index = 0;
        keyIndex = 0;
        action = state = touchState = pressState = flags = inputSource = 0;
        x = y = touchX = touchY = 0;
        pressure = size = 0f;
        keyText = null;
        hasPair = moving = down = consumed = fixed = false;
        composingFlag = 0;
        mappedValue = 0;
        sequence = 0;
        extra = null;
        isTextKey = false;
        dispatchState = 0;
        repeatAction = dispatchPending = fromLongPress = longPressed = handled = false;
    }

    public void copyFrom(CandidateInfo other) {
        if (other == null) {
            reset();
            return;
        }
        code = other.code;
        altCode = other.altCode;
        altValue = other.altValue;
        keyCode = other.keyCode;
        keyValue = other.keyValue;
        actionCode = other.actionCode;
        pendingKey = other.pendingKey;
        index = other.index;
        keyIndex = other.keyIndex;
        action = other.action;
        state = other.state;
        touchState = other.touchState;
        pressState = other.pressState;
        flags = other.flags;
        inputSource = other.inputSource;
        x = other.x;
        y = other.y;
        touchX = other.touchX;
        touchY = other.touchY;
        pressure = other.pressure;
        size = other.size;
        keyText = other.keyText;
        composingFlag = other.composingFlag;
        mappedValue = other.mappedValue;
        sequence = other.sequence;
        extra = other.extra;
        isTextKey = other.isTextKey;
        dispatchState = other.dispatchState;
        hasPair = other.hasPair;
        moving = other.moving;
        down = other.down;
        consumed = other.consumed;
        fixed = other.fixed;
        repeatAction = other.repeatAction;
        dispatchPending = other.dispatchPending;
        fromLongPress = other.fromLongPress;
        longPressed = other.longPressed;
        handled = other.handled;
    }

    /** Sends a bare code (a navigation or function key) for dispatch. */
    public void emitCode(int code) {
        this.code = code;
        this.keyText = null;
        this.handled = false;
        this.dispatchPending = true;
    }

    /** Sends an action (a code for the input handler) for dispatch. */
    public void postAction(int action) {
        this.actionCode = action;
        this.handled = false;
        this.dispatchPending = true;
    }

    public boolean isFuzzy() {
        return (flags & FLAG_FUZZY) != 0;
    }
}
