/*
 * A non-sticky event that carries the language wheel selection bean unchanged to its receiver.
 */
package com.baidu;

import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;

public class LangSelectedEvent implements StickyEvent
{
    final WheelLangSelectedBean resultBean;
    
    public LangSelectedEvent(WheelLangSelectedBean resultBean)
    {
        this.resultBean = resultBean;
    }
    
    /**
     * Returns the bean given to the constructor, which may be null.
     */
    public WheelLangSelectedBean getSelectedResult()
    {
        return this.resultBean;
    }

    @Override
    public boolean isSticky()
    {
        return false;
    }
}
