package com.baidu;

import java.util.List;

/**
 * A dictionary entry without layouts: applying it makes its subtype the first one in use and its
 * input type the keyboard's (as InputTypeItem applies it).
 */
public class EntryRunner implements DictionaryItem {
    private final DictionarySubtype subtype;
    private final CandidateBucket model;

    public EntryRunner(DictionarySubtype subtype, CandidateBucket model) {
        this.subtype = subtype;
        this.model = model;
    }

    @Override
    public void apply() {
        model.moveToFront(subtype);
        model.save();
        InputType type = ComponentRegistry.getInstance().getInputType(subtype.getType());
        if (type != null) {
            new InputTypeItem(type, ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait)).apply();
        }
    }

    @Override
    public Object getItem() {
        return subtype;
    }

    @Override
    public int getType() {
        return subtype.getType();
    }

    /** The subtype in use is the first of the enabled ones. */
    @Override
    public boolean isSelected() {
        List<DictionarySubtype> used = model.getSubtypes();
        return !used.isEmpty() && used.get(0).equals(subtype);
    }
}
