/*
 * Event that carries one OperatingBean; the base event is created with null.
 */
package com.baidu;

import com.baidu.input.ime.event.OperatingBean;

public class OperatingEvent extends BaseEvent {
    private OperatingBean operatingBean;

    public OperatingEvent(OperatingBean operatingBean) {
        super(null);
        this.operatingBean = operatingBean;
    }

    public OperatingBean getOperatingBean() {
        return operatingBean;
    }
}
