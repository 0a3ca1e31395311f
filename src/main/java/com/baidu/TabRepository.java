package com.baidu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the entries of the app home's tabs (menu items) as the server configuration delivers
 * them; empty until some arrive.
 */
public class TabRepository {
    private static TabRepository instance;
    private final List<MenuItemBean> tabItems = new ArrayList<>();

    private TabRepository() {
    }

    public static synchronized TabRepository getInstance(Context context) {
        if (instance == null) {
            instance = new TabRepository();
        }
        return instance;
    }

    public List<MenuItemBean> getTabItems() {
        return tabItems;
    }
}
