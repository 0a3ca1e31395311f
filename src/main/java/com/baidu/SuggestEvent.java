/*
 * A non-sticky event wrapping a suggestion bean and exposing its cloud output services and close
 * flag.
 */
package com.baidu;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.searchservice.bean.SuggestEventBean;

public class SuggestEvent implements StickyEvent
{
    final SuggestEventBean bean;
    
    public SuggestEvent(SuggestEventBean bean)
    {
        this.bean = bean;
    }
    
    public CloudOutputService[] getCloudOutputServices()
    {
        // Both getters read through the bean, so a null bean fails on the first call.
        return bean.getCloudOutputServices();
    }
    
    public boolean isToClose()
    {
        return bean.isToClose();
    }

    @Override
    public boolean isSticky()
    {
        return false;
    }
}
