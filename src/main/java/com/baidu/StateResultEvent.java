/*
 * Immutable, non-sticky event pairing a state byte with an optional result string. The
 * one-argument constructor leaves the result null, so getResult can return null.
 */
package com.baidu;

public class StateResultEvent implements StickyEvent
{
    private final byte state;
    
    private final String mResult;
    
    public StateResultEvent(byte state)
    {
        this(state, null);
    }
    
    public StateResultEvent(byte state, String result)
    {
        this.state = state;
        mResult = result;
    }
    
    public byte getState()
    {
        return state;
    }
    
    public String getResult()
    {
        return mResult;
    }

    @Override
    public boolean isSticky()
    {
        return false;
    }
}
