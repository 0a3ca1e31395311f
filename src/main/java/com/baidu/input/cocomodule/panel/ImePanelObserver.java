package com.baidu.input.cocomodule.panel;

import com.baidu.ListConfig;

/**
 * Builds the candidate panel layout from a hardware candidate handler's layout.
 */
public final class ImePanelObserver {
    private ImePanelObserver() {
    }

    public static ListConfig createConfig(ListConfig source) {
        ListConfig config = new ListConfig();
        if (source != null) {
            config.copyFrom(source);
        }
        return config;
    }
}
