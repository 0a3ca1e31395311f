/*
 * Non-sticky bus event holding two immutable ints, a state and a code, set once in the
 * constructor.
 */
package com.baidu;

/**
 * 表示此事件是反馈一个状态，其具体的状态值保存在{@link #mState}和{@link #mCode}中
 * 
 */
public class StateEvent implements BusEvent {

    private final int mState;

    private final int mCode;

    public StateEvent(int state, int code) {
        mState = state;
        mCode = code;
    }

    public int getState() {
        return mState;
    }
    
    @Override
    public boolean isSticky() {
        return false;
    }
}
