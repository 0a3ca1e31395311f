/*
 * Non-sticky bus event holding an ArrowPopupBase and a byte kind, both fixed at construction.
 */
package com.baidu;

public class DataEvent implements BusEvent {

    private final ArrowPopupBase data;

    private final byte kind;

    public DataEvent(ArrowPopupBase data, byte type) {
        this.data = data;
        this.kind = type;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

}
