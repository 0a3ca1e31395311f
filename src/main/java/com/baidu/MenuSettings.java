/*
 * Contract only: callers load the order, read it as a list of function codes, a code-to-index map
 * or one index, and report menu events, item clicks and moves back to it.
 */
package com.baidu;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import java.util.HashMap;
import java.util.List;

/**
 * The stored order of the toolbar (logo) menu's function codes.
 */
public interface MenuSettings {
    void load();

    List<Short> getMenuList();

    HashMap<Short, Integer> getIndexMap();

    int indexOf(short code);

    boolean containsFunction(MenuFunction function);

    void onMenuEvent(int event);

    void onStateChanged(boolean clicked, int position);

    void onItemMoved(int oldPosition, int newPosition);
}
