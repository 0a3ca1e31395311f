package com.baidu;

import com.baidu.input.ime.event.OperatingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The current operating (promotion) items downloaded from the server; a candidate whose text is an
 * item's name triggers that item.
 */
public final class OperatingBeanStore {
    private static final OperatingBeanStore INSTANCE = new OperatingBeanStore();

    private final List<OperatingBean> beans = new ArrayList<>();

    private OperatingBeanStore() {
    }

    public static OperatingBeanStore getInstance() {
        return INSTANCE;
    }

    public synchronized void setBeans(List<OperatingBean> list) {
        beans.clear();
        if (list != null) {
            beans.addAll(list);
        }
    }

    /** The item named by the word, or null. */
    public synchronized OperatingBean findByWord(String word) {
        if (word == null) {
            return null;
        }
        for (OperatingBean bean : beans) {
            if (word.equals(bean.getName())) {
                return bean;
            }
        }
        return null;
    }
}
