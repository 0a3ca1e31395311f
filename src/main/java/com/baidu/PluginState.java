package com.baidu;

/**
 * The state of one input plugin: 0 no data, 1 disabled without data, 2 enabled, 3 data present,
 * 4 data older than the stored version.
 */
public class PluginState {
    private final int id;
    private final String name;
    private int state;

    public PluginState(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
