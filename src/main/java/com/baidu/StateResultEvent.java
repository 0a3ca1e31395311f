/*
 * A non-sticky event reporting a state byte with an optional result string.
 */
package com.baidu;

public class StateResultEvent implements StickyEvent
{
    private final byte state;
    
    private final String mResult;
    
    public StateResultEvent(byte s)
    {
        // The one-argument form leaves the result null, so receivers must allow a null getResult.
        this(s, null);
    }
    
    public StateResultEvent(byte s, String r)
    {
        state = s;
        mResult = r;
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
