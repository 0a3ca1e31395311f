package com.baidu;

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
        InputType type = ComponentRegistry.getInstance().getInputType(subtype.getLocale());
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

    /** The subtype is the keyboard's input type in use. */
    @Override
    public boolean isSelected() {
        return model.isInUse(subtype);
    }
}
