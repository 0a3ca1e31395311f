/*
 * Carries one integer type as a bus event that is never sticky; type is a public field, so it can
 * change after construction.
 */
package com.baidu;

public class TypedEvent implements BusEvent {
    public int type;

    public TypedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
