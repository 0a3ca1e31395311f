package com.baidu;

/**
 * A request to the popup handler: the request type (3 shows the candidates of a finished
 * recognition), the input controller to act on and two optional values.
 */
public class PopupEvent implements Event2 {
    public final int type;
    public final InputController controller;
    public final Object arg1;
    public final Object arg2;

    public PopupEvent(int type, InputController controller, Object arg1, Object arg2) {
        this.type = type;
        this.controller = controller;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public boolean isSticky() {
        return false;
    }
}
