/*
 * An ArrayList of MenuEntry items whose add, insert and remove calls also update an optional
 * parallel list holding each item's order value, attached through setCodes. While no codes list is
 * attached, only the items change, and clear detaches it.
 */
package com.baidu.input.ime.reconstruction;

import com.baidu.MenuEntry;

import java.util.ArrayList;
import java.util.List;

// Keeps the optional list of item codes in step with the items it holds.
public class MenuIconList extends ArrayList {
    private static final long serialVersionUID = 1013220451200014869L;
    private List<Short> codes;

    @Override
    public void add(int index, Object item) {
        insertIcon(index, (MenuEntry) item);
    }

    @Override
    public boolean add(Object item) {
        return addIcon((MenuEntry) item);
    }

    @Override
    public Object remove(int index) {
        return removeIconAt(index);
    }

    /**
     * The order value is appended only when the item add succeeds and a codes list exists. The
     * result then reports the codes add.
     */
    public boolean addIcon(MenuEntry item) {
        boolean added = super.add(item);
        if (added) {
            if (this.codes == null) {
                return added;
            }
            added = this.codes.add(Short.valueOf(item.getOrder()));
        }
        return added;
    }

    public void insertIcon(int index, MenuEntry item) {
        super.add(index, item);
        if (this.codes != null) {
            this.codes.add(index, Short.valueOf(item.getOrder()));
        }
    }

    public MenuEntry removeIconAt(int index) {
        MenuEntry removed = (MenuEntry) super.remove(index);
        if ((this.codes != null) && (-1 != index)) {
            this.codes.remove(index);
        }
        return removed;
    }

    /**
     * The index is taken before removal because it can't be found afterwards. It marks the first
     * equal item, which is the one super.remove drops.
     */
    @Override
    public boolean remove(Object item) {
        int i = indexOf(item);
        boolean removed = super.remove(item);
        if ((removed) && (this.codes != null) && (-1 != i)) {
            this.codes.remove(i);
        }
        return removed;
    }

    /**
     * After clear, codes stay detached until setCodes is called again.
     */
    @Override
    public void clear() {
        this.codes = null;
        super.clear();
    }

    public void setCodes(List<Short> codes) {
        this.codes = codes;
    }
}
