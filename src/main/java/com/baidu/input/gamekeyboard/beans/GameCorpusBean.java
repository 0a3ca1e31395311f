package com.baidu.input.gamekeyboard.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Quick phrases of one game: the game's key (package name prefix), a title, the phrases, whether
 * the game keyboard is on for it, and the name of its corpus file. Read from JSON with Gson.
 */
public class GameCorpusBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String title;
    private List<String> data;
    private boolean enabled = true;
    private String fileName;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFileName() {
        return fileName;
    }
}
