/*
 * Menu settings backed by a list of short function codes copied from the subclass's getMenuOrder
 * array. load must run before getMenuList or onMenuEvent, because those use the list it builds;
 * indexOf instead returns -1 while the list is absent. Event 0 refills the list from the array and
 * hands it to MenuFunctionCodes for reordering. Event 1 passes the list to setCodes.
 */
package com.baidu;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractMenuConfig implements MenuSettings {
    private ArrayList<Short> menuOrderList;
    private MenuFunctionCodes menuHelper = new MenuFunctionCodes();

    public void save() {
        // do nothing
    }

    @Override
    public List<Short> getMenuList() {
        return menuOrderList;
    }
    @Override
    public void load() {
        menuOrderList = new ArrayList<>();
        short[] menuOrder = getMenuOrder();
        for (int i = 0; i < menuOrder.length; i++) {
            menuOrderList.add(menuOrder[i]);
        }
    }
    @Override
    public HashMap<Short, Integer> getIndexMap() {
        return null;
    }

    @Override
    public int indexOf(short code) {
        if (menuOrderList != null) {
            // List.indexOf boxes the short and compares by equals, giving the first position of
            // the code; for example, list [3846, 3848] and code 3848 give 1.
            return menuOrderList.indexOf(code);
        }
        return -1;
    }

    @Override
    public void onMenuEvent(int event) {
        switch (event) {
            case 0:
                menuOrderList.clear();
                short[] menuOrder = getMenuOrder();
                for (int i = 0; i < menuOrder.length; i++) {
                    menuOrderList.add(menuOrder[i]);
                }
                menuHelper.reorder(menuOrderList, this);
                break;
            case 1:
                menuHelper.setCodes(menuOrderList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(boolean clicked, int position) {
        //do nothing
    }

    @Override
    public boolean containsFunction(MenuFunction function) {
        // A function counts as present when either its own code or its paired function's code
        // appears in the raw order array, not in the possibly reordered list.
        short code = MenuFunctionCodes.getCode(function);
        short pairedCode = MenuFunctionCodes.getCode(MenuFunction.getPairedFunction(function));
        for (short ss : getMenuOrder()) {
            if (ss == code || ss == pairedCode) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemMoved(int oldPosition, int newPosition) {
        //do nothing
    }

    abstract short[] getMenuOrder();


}
