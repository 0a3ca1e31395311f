package com.baidu;

import java.util.concurrent.locks.ReentrantLock;

public class ConfigManager {

    private static volatile ConfigManager instance;
    private final ReentrantLock lock = new ReentrantLock();

    private JsonParser config;

    private ConfigManager() {
        config = new JsonParser();
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }

        return instance;
    }

    public boolean isEnabled() {
        return false;
    }

    public void invalidate() {

    }

}
