package com.baidu;

import com.baidu.input.ime.event.OperatingBean;

/**
 * The operating item that the candidate just committed triggered, if any.
 */
public final class OperatingBeanParser {
    private static OperatingBean current;

    private OperatingBeanParser() {
    }

    public static boolean hasCurrent() {
        return current != null;
    }

    public static OperatingBean getCurrent() {
        return current;
    }

    public static void setCurrent(OperatingBean bean) {
        current = bean;
    }
}
