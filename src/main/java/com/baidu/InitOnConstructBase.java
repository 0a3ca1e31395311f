/*
 * init runs from the base constructor, before subclass field initializers.
 */
package com.baidu;

public abstract class InitOnConstructBase
{
    public InitOnConstructBase()
    {
        init();
    }
    
    protected abstract void init();
}
