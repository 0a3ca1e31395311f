package com.baidu.input.ime.reconstruction;

import com.baidu.MenuEntry;

import java.util.ArrayList;
import java.util.List;

// Keeps the optional list of item codes in step with the items it holds.
public class MenuIconList extends ArrayList {
    private static final long serialVersionUID = 1013220451200014869L;
    private List<Short> codes;

    @Override
    public void add(int paramInt, Object paramObject) {
        insertIcon(paramInt, (MenuEntry) paramObject);
    }

    @Override
    public boolean add(Object paramObject) {
        return addIcon((MenuEntry) paramObject);
    }

    @Override
    public Object remove(int paramInt) {
        return removeIconAt(paramInt);
    }

    /**
     * The code is appended only when the item was actually added, which keeps both lists the same
     * length.
     */
    public boolean addIcon(MenuEntry paramMenuItem2) {
        boolean bool = super.add(paramMenuItem2);
        if (bool) {
            if (this.codes == null) {
                return bool;
            }
            bool = this.codes.add(Short.valueOf(paramMenuItem2.getOrder()));
        }
        return bool;
    }

    /**
     * An out-of-range index throws in super.add before the code list is touched.
     */
    public void insertIcon(int paramInt, MenuEntry paramMenuItem2) {
        super.add(paramInt, paramMenuItem2);
        if (this.codes != null) {
            this.codes.add(paramInt, Short.valueOf(paramMenuItem2.getOrder()));
        }
    }

    public MenuEntry removeIconAt(int paramInt) {
        MenuEntry localTabIcon = (MenuEntry) super.remove(paramInt);
        if ((this.codes != null) && (-1 != paramInt)) {
            this.codes.remove(paramInt);
        }
        return localTabIcon;
    }

    @Override
    public boolean remove(Object paramObject) {
        // The index is read before removal, because afterwards the item cannot be found. Only the
        // first match is removed, matching ArrayList.
        int i = indexOf(paramObject);
        boolean bool = super.remove(paramObject);
        if ((bool) && (this.codes != null) && (-1 != i)) {
            this.codes.remove(i);
        }
        return bool;
    }

    @Override
    public void clear() {
        // Dropping the codes means later adds are not mirrored until setCodes is called again.
        this.codes = null;
        super.clear();
    }

    /**
     * The given list is mutated in place, and its entries must line up by index with the items
     * already held.
     */
    public void setCodes(List<Short> paramList) {
        this.codes = paramList;
    }
}
