package com.baidu;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ConfigManager {

    private static volatile ConfigManager instance;
    private final ReentrantLock lock = new ReentrantLock();

    private Gson config;

    private ConfigManager() {
        config = new Gson();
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

    /** Drops the loaded menu settings; the next use loads them again. */
    public void invalidate() {
        lock.lock();
        try {
            menuSettings = null;
        } finally {
            lock.unlock();
        }
    }

    // ---- The toolbar (logo) menu: the order of its function codes, kept by a MenuSettings. ----

    private MenuSettings menuSettings;

    private MenuSettings settings() {
        lock.lock();
        try {
            if (menuSettings == null) {
                menuSettings = new DefaultMenuConfig();
                menuSettings.load();
            }
            return menuSettings;
        } finally {
            lock.unlock();
        }
    }

    /** The function codes of the menu, in their order. */
    public List<Short> getMenuList() {
        return settings().getMenuList();
    }

    public List<Short> getMenuOrder() {
        return getMenuList();
    }

    public List<Short> getMenuCodes() {
        return getMenuList();
    }

    /** The position of a function code in the menu, or -1. */
    public int indexOf(short code) {
        return settings().indexOf(code);
    }

    public int indexOfFunction(short code) {
        return indexOf(code);
    }

    public boolean contains(MenuFunction function) {
        return settings().containsFunction(function);
    }

    /** Hands the current order to the menu codes after functions were switched. */
    public void normalizeFunctions() {
        settings().onMenuEvent(1);
    }

    public void onStateChanged(boolean clicked, int position) {
        settings().onStateChanged(clicked, position);
    }

    public void onItemMoved(int oldPosition, int newPosition) {
        settings().onItemMoved(oldPosition, newPosition);
    }

    /** How many functions the menu row holds. */
    public int getLogoColumnCount() {
        List<Short> list = getMenuList();
        return list == null ? 0 : list.size();
    }

    /** The slot where the keyboard layout entries start in the candidate bar's layout menu. */
    public int getLayoutIndex() {
        return 0;
    }

    /** Whether the menu guides may be shown. */
    public boolean isGuideEnabled() {
        return !isEnabled();
    }

    /**
     * Functions added to the menu by the server's configuration. Nothing is configured while the
     * server can't be reached, so the list is empty.
     */
    public List<MenuItemBean> getFunctionList() {
        return new ArrayList<MenuItemBean>();
    }

}
