package com.baidu.input.ime.searchservice.bean;

import com.baidu.input.ime.cloudinput.CloudOutputService;

/**
 * Cloud suggestions for one editor: the editor's id, the suggestions, and whether the
 * suggestion panel should close once one is taken.
 */
public class SuggestEventBean {
    private final int editorId;
    private final CloudOutputService[] cloudOutputServices;
    private final boolean toClose;

    public SuggestEventBean(int editorId, CloudOutputService[] cloudOutputServices, boolean toClose) {
        this.editorId = editorId;
        this.cloudOutputServices = cloudOutputServices;
        this.toClose = toClose;
    }

    public int getEditorId() {
        return editorId;
    }

    public CloudOutputService[] getCloudOutputServices() {
        return cloudOutputServices;
    }

    public boolean isToClose() {
        return toClose;
    }
}
